/*
 * Runs in the background to request a URL, check the HTTP status and, when the check passes, parse
 * the body as JSON and build a target URL from its fields. That URL is saved under the given key,
 * and the callback receives it on the job runner. When the owner's handler is inactive, the
 * request is posted back to the manager for dispatch instead of being handled here. A 403 or 404
 * response for a URL that contains a decoded marker resets the request and hands it back to the
 * manager's process method. Field names, the marker, log tags and messages come at run time from
 * two static decoding routines, which cache reflected helper methods in Reflector.methodCache.
 */
package com.ironsource.adqualitysdk.sdk.report;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONObject;

/* Fetches a URL in the background, resolves the target URL from the JSON response
   and hands it to the callback; 403/404 responses may reset and resubmit the request. */
final class ReportTask extends AsyncTask {

	// Obfuscation counters; their parity picks between branches.
	private static int nextIndex;
	private static int recentIndex = 1;
	private static int cursor;
	private static int bufferLength = 1;
	/**
	 * Key material for decryptWords; each entry goes through a reflected int-to-int helper before
	 * it is used as a round key.
	 */
	private static int[] wordKeys = {};
	/**
	 * When true, and useFirstCipher is false, decryptChars decodes the text argument instead of
	 * the int data.
	 */
	private static boolean useAltCipher = true;
	/**
	 * Alphabet for decryptChars; each entry goes through a reflected int-to-char helper before
	 * lookups.
	 */
	private static char[] charKeys = {};
	/**
	 * When true, decryptChars decodes the bytes of its encoded argument and returns before the
	 * other paths.
	 */
	private static boolean useFirstCipher = true;
	/**
	 * Passed through a reflected helper in decryptChars; the result is subtracted from every
	 * decoded char.
	 */
	private static int seed = 343349730;
	/**
	 * Manager whose config handler, dispatch, process and Tracker this task uses.
	 */
	final Manager owner;

	ReportTask(Manager manager){
		this.owner = manager;
	}

	/* Decodes a string from packed 32-bit words with a 16-round Feistel cipher. */
	private static void decryptWords(int[] data, int length, Object[] out){
		// Wraps the whole body so that checked throwables from the reflective calls leave through
		// rethrow without a throws clause.
		try {
			BlockCipher cipher = new BlockCipher();
			char[] block = new char[4];
			// Two output chars per input int; the length argument decides how many of them end up
			// in the string.
			char[] result = new char[data.length * 2];
			int[] keys = wordKeys;
			if (keys != null) {
				int keyCount = keys.length;
				int[] decodedKeys = new int[keyCount];
				int counter = cursor + 29;
				bufferLength = counter % 128;
				int parity = counter % 2;
				// Each key is converted by the helper cached under 122833333. The first cache miss
				// resolves the class and method and stores them, so later iterations skip the
				// lookup.
				for (int position = 0; position < keyCount; position++) {
					int value;
					try {
						Object[] args = {keys[position]};
						Map map = Reflector.methodCache;
						Object method = map.get(122833333);
						if (method == null) {
							long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
							int classIndex = -1 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1);
							char classKey = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
							long packedPosition1 = ExpandableListView.getPackedPositionForChild(0, 0);
							method = ((Class) Reflector.resolveClass(classIndex, classKey,
									40 - (packedPosition1 < 0L ? -1 : packedPosition1 == 0L ? 0 : 1)))
									.getMethod("", int.class);
							map.put(122833333, method);
						}
						value = (Integer) ((Method) method).invoke(null, args);
					} catch (Throwable th) {
						Throwable cause = th.getCause();
						if (cause != null) {
							throw cause;
						}
						throw th;
					}
					decodedKeys[position] = value;
					int loopCounter = bufferLength + 27;
					cursor = loopCounter % 128;
					int loopParity = loopCounter % 2;
				}
				// Only the length of this decoded copy is used below; the round keys come from the
				// second decoding pass.
				keys = decodedKeys;
			}
			int keyLength = keys.length;
			int[] roundKeys = new int[keyLength];
			// Decodes wordKeys a second time with the same cache entry, so the method is usually
			// found in the map.
			int[] sourceKeys = wordKeys;
			if (sourceKeys != null) {
				int sourceLength = sourceKeys.length;
				int[] decodedKeys = new int[sourceLength];
				for (int position = 0; position < sourceLength; position++) {
					int value;
					try {
						Object[] args = {sourceKeys[position]};
						Map map = Reflector.methodCache;
						Object method = map.get(122833333);
						if (method == null) {
							int argb = Color.argb(0, 0, 0, 0);
							long cpuTime = android.os.Process.getElapsedCpuTime();
							method = ((Class) Reflector.resolveClass(argb,
									(char) ((cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) - 1),
									View.resolveSizeAndState(0, 0, 0) + 41)).getMethod("", int.class);
							map.put(122833333, method);
						}
						value = (Integer) ((Method) method).invoke(null, args);
					} catch (Throwable th) {
						Throwable cause = th.getCause();
						if (cause != null) {
							throw cause;
						}
						throw th;
					}
					decodedKeys[position] = value;
				}
				sourceKeys = decodedKeys;
			}
			// Both arrays are derived from wordKeys, so keyLength fits both; at least 18 entries
			// are needed because indexes 16 and 17 are read after the rounds.
			System.arraycopy(sourceKeys, 0, roundKeys, 0, keyLength);
			cipher.index = 0;
			// Each pass treats data[index] and data[index + 1] as one 64-bit block split into four
			// 16-bit chars. An odd data length would read past the end.
			while (cipher.index < data.length) {
				int index = cipher.index;
				int first = data[index];
				char c0 = block[0] = (char) (first >> 16);
				char c1 = block[1] = (char) first;
				char c2 = block[2] = (char) (data[index + 1] >> 16);
				index++;
				char c3 = block[3] = (char) data[index];
				cipher.left = (c0 << 16) + c1;
				cipher.right = (c2 << 16) + c3;
				// Called once before the 16 rounds and once after them, on the same array, while
				// each block is processed.
				BlockCipher.reverseKeys(roundKeys);
				// Each round XORs the left half with roundKeys[round] and mixes it. The helper
				// cached under 10695560 combines that with the cipher state, then the halves move
				// along: right becomes left and the helper result becomes right.
				for (int round = 0; round < 16; round++) {
					int mixed = BlockCipher.mix(cipher.left ^= roundKeys[round]);
					int value;
					try {
						Object[] args = {cipher, mixed, cipher, cipher};
						Map map = Reflector.methodCache;
						Object method = map.get(10695560);
						if (method == null) {
							method = ((Class) Reflector.resolveClass(AndroidCharacter.getMirror('0') - 48,
									(char) (TextUtils.lastIndexOf("", '0', 0) + 1),
									(ViewConfiguration.getPressedStateDuration() >> 16) + 41))
									.getMethod("", Object.class, int.class, Object.class, Object.class);
							map.put(10695560, method);
						}
						value = (Integer) ((Method) method).invoke(null, args);
					} catch (Throwable th) {
						Throwable cause = th.getCause();
						if (cause != null) {
							throw cause;
						}
						throw th;
					}
					cipher.left = cipher.right;
					cipher.right = value;
				}
				int left = cipher.left;
				int right = cipher.right;
				// After the rounds, the halves swap and take the last two round keys.
				int newRight = left ^ roundKeys[16];
				cipher.right = newRight;
				int newLeft = right ^ roundKeys[17];
				cipher.left = newLeft;
				block[0] = (char) (newLeft >>> 16);
				block[1] = (char) newLeft;
				block[2] = (char) (newRight >>> 16);
				block[3] = (char) newRight;
				BlockCipher.reverseKeys(roundKeys);
				int position = cipher.index;
				// cipher.index counts ints, and two ints give four chars, so the block lands at
				// position * 2 through position * 2 + 3.
				result[position * 2] = block[0];
				result[position * 2 + 1] = block[1];
				result[position * 2 + 2] = block[2];
				result[position * 2 + 3] = block[3];
				// Advances the cipher to the next pair of words.
				try {
					Object[] args = {cipher, cipher};
					Map map = Reflector.methodCache;
					Object method = map.get(1365438799);
					if (method == null) {
						method = ((Class) Reflector.resolveClass(ViewConfiguration.getScrollDefaultDelay() >> 16,
								(char) (TextUtils.indexOf("", '0', 0, 0) + 1),
								(ViewConfiguration.getKeyRepeatDelay() >> 16) + 41))
								.getMethod("", Object.class, Object.class);
						map.put(1365438799, method);
					}
					((Method) method).invoke(null, args);
				} catch (Throwable th) {
					Throwable cause = th.getCause();
					if (cause != null) {
						throw cause;
					}
					throw th;
				}
			}
			// Keeps only the first length chars; length must not exceed result.length.
			out[0] = new String(result, 0, length);
		} catch (Throwable thrown) {
			// rethrow throws the original throwable unchanged; the throw here only satisfies the
			// compiler.
			throw rethrow(thrown);
		}
	}

	/* Decodes a string by looking up each reversed input element in the decoded alphabet. */
	private static void decryptChars(int[] data, String text, int offset, String encoded, Object[] out){
		try {
			byte[] bytes = encoded != null ? encoded.getBytes("") : null;
			char[] chars;
			// Only the text path needs a char array; the null branch leaves chars null, so the
			// text path must not run without text.
			if (text != null) {
				int counter = cursor + 1;
				bufferLength = counter % 128;
				if (counter % 2 == 0) {
					chars = text.toCharArray();
					int trap = 7 / 0;
				} else {
					chars = text.toCharArray();
				}
			} else {
				chars = null;
			}
			// Holds the index and length shared by the loops and by the helper that advances the
			// index.
			DecodeState state = new DecodeState();
			char[] alphabet = charKeys;
			// The alphabet is converted entry by entry through the helper cached under 122475841,
			// and then lookups use the converted copy.
			if (alphabet != null) {
				int counter = cursor + 1;
				bufferLength = counter % 128;
				int parity = counter % 2;
				int size = alphabet.length;
				char[] decodedAlphabet = new char[size];
				for (int position = 0; position < size; position++) {
					char value;
					try {
						Object[] args = {(int) alphabet[position]};
						Map map = Reflector.methodCache;
						Object method = map.get(122475841);
						if (method == null) {
							method = ((Class) Reflector.resolveClass(Color.rgb(0, 0, 0) + 16777216,
									(char) TextUtils.getTrimmedLength(""), 41 - Color.argb(0, 0, 0, 0)))
									.getMethod("", int.class);
							map.put(122475841, method);
						}
						value = (Character) ((Method) method).invoke(null, args);
					} catch (Throwable th) {
						Throwable cause = th.getCause();
						if (cause != null) {
							throw cause;
						}
						throw th;
					}
					decodedAlphabet[position] = value;
				}
				alphabet = decodedAlphabet;
			}
			int seedValue;
			try {
				// The seed goes through the helper cached under 122565214 once per call; every
				// path subtracts the same value.
				Object[] args = {seed};
				Map map = Reflector.methodCache;
				Object method = map.get(122565214);
				if (method == null) {
					float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
					int classIndex = fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1;
					char classKey = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
					float fraction1 = TypedValue.complexToFraction(0, 0.0F, 0.0F);
					method = ((Class) Reflector.resolveClass(classIndex, classKey,
							(fraction1 > 0.0F ? 1 : fraction1 == 0.0F ? 0 : -1) + 41))
							.getMethod("", int.class);
					map.put(122565214, method);
				}
				seedValue = (Integer) ((Method) method).invoke(null, args);
			} catch (Throwable th) {
				Throwable cause = th.getCause();
				if (cause != null) {
					throw cause;
				}
				throw th;
			}
			// Reads the encoded bytes back to front: for length 3, index 0 reads bytes[2] and
			// index 1 reads bytes[1]. Each byte plus offset picks an alphabet char, and seedValue
			// is subtracted from it. Depending on parity, the loop starts at index 1 or 0.
			if (useFirstCipher) {
				int counter = bufferLength + 125;
				cursor = counter % 128;
				char[] decoded;
				if (counter % 2 != 0) {
					decoded = new char[state.length = bytes.length];
					state.index = 1;
				} else {
					decoded = new char[state.length = bytes.length];
					state.index = 0;
				}
				// Ends only when state.index reaches state.length. The index moves forward only
				// through the helper cached under -1176441533, which receives the state.
				while (true) {
					int index = state.index;
					int last = state.length;
					if (index >= last) {
						out[0] = new String(decoded);
						return;
					}
					int loopCounter = bufferLength + 43;
					cursor = loopCounter % 128;
					int loopParity = loopCounter % 2;
					last--;
					decoded[index] = (char) (alphabet[bytes[last - index] + offset] - seedValue);
					try {
						Object[] args = {state, state};
						Map map = Reflector.methodCache;
						Object method = map.get(-1176441533);
						if (method == null) {
							method = ((Class) Reflector.resolveClass(TextUtils.getTrimmedLength(""),
									(char) (android.os.Process.myPid() >> 22), 41 - Drawable.resolveOpacity(0, 0)))
									.getMethod("", Object.class, Object.class);
							map.put(-1176441533, method);
						}
						((Method) method).invoke(null, args);
					} catch (Throwable th) {
						Throwable cause = th.getCause();
						if (cause != null) {
							throw cause;
						}
						throw th;
					}
				}
			}
			// Same reversed lookup over the text chars, but offset is subtracted rather than
			// added.
			if (useAltCipher) {
				char[] decoded = new char[state.length = chars.length];
				state.index = 0;
				int counter = bufferLength + 51;
				cursor = counter % 128;
				int parity = counter % 2;
				while (true) {
					int index = state.index;
					int last = state.length;
					if (index >= last) {
						out[0] = new String(decoded);
						return;
					}
					int loopCounter = bufferLength + 7;
					cursor = loopCounter % 128;
					int loopParity = loopCounter % 2;
					last--;
					decoded[index] = (char) (alphabet[chars[last - index] - offset] - seedValue);
					try {
						Object[] args = {state, state};
						Map map = Reflector.methodCache;
						Object method = map.get(-1176441533);
						if (method == null) {
							method = ((Class) Reflector.resolveClass(ImageFormat.getBitsPerPixel(0) + 1,
									(char) (ViewConfiguration.getTapTimeout() >> 16),
									View.MeasureSpec.getMode(0) + 41)).getMethod("", Object.class, Object.class);
							map.put(-1176441533, method);
						}
						((Method) method).invoke(null, args);
					} catch (Throwable th) {
						Throwable cause = th.getCause();
						if (cause != null) {
							throw cause;
						}
						throw th;
					}
				}
			}
			// Fallback over the int data, which advances the index inline instead of through the
			// helper.
			char[] decoded = new char[state.length = data.length];
			state.index = 0;
			while (true) {
				int index = state.index;
				int last = state.length;
				if (index >= last) {
					break;
				}
				last--;
				decoded[index] = (char) (alphabet[data[last - index] - offset] - seedValue);
				index++;
				state.index = index;
			}
			out[0] = new String(decoded);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/* Hands the request back to the manager once the handler runs this task. */
	private void enqueueRequest(final Request request, final Callback callback) {
		// Posts a task to the config handler instead of handling the request now; when it runs,
		// the task removes itself from the handler and gives the request and callback to
		// owner.dispatch.
		owner.mConfig.getHandler().post(new Task() {
			@Override
			public final void run() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
				owner.mConfig.getHandler().remove(this);
				owner.dispatch(request, callback);
			}
		});
		int counter = nextIndex + 3;
		recentIndex = counter % 128;
		int parity = counter % 2;
	}

	/* Builds the target URL from the response JSON; returns the response unchanged when it carries no URL. */
	private static String extractTargetUrl(String response) {
		try {
			// Non-JSON input makes the constructor throw; the exception leaves unchecked through
			// rethrow and reaches the caller's catch.
			JSONObject jsonObject = new JSONObject(response);
			int[] urlKey = {873538523, -1218605788};
			int urlKeyLength = 2 - MotionEvent.axisFromString("");
			Object[] urlName = new Object[1];
			decryptWords(urlKey, urlKeyLength, urlName);
			// optString returns an empty string for a missing key, so the isEmpty check covers
			// both an absent and an empty field.
			String optString = jsonObject.optString(((String) urlName[0]).intern());
			if (!TextUtils.isEmpty(optString)) {
				int secondOffset = 127 - Color.red(0);
				Object[] secondName = new Object[1];
				decryptChars(null, null, secondOffset, "", secondName);
				String second = jsonObject.optString(((String) secondName[0]).intern());
				int[] thirdKey = {-1899275663, 261763302};
				int thirdKeyLength = 4 - (ViewConfiguration.getTouchSlop() >> 8);
				Object[] thirdName = new Object[1];
				decryptWords(thirdKey, thirdKeyLength, thirdName);
				String third = jsonObject.optString(((String) thirdName[0]).intern());
				// Combines the first field, the manager's timestamp and two further fields, any of
				// which may be empty strings when absent.
				String target = UrlBuilder.build(optString, Manager.getTimestamp(), second, third);
				int counter = recentIndex + 121;
				nextIndex = counter % 128;
				if (counter % 2 != 0) {
					int trap = 48 / 0;
				}
				return target;
			}
			int counter = nextIndex + 59;
			recentIndex = counter % 128;
			if (counter % 2 == 0) {
				throw null;
			}
			// With no URL field, the caller receives the raw response body and treats it as the
			// target URL.
			return response;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Executes the request for url, then either requeues, resubmits, logs or saves the target URL
	 * under key and delivers it to the callback. Exceptions from the network call, parsing or a
	 * missing response are caught below, logged with the url, or requeued if the handler has
	 * become inactive.
	 */
	private void handleResponse(String url, Request request, String key, Callback callback){
		// With an inactive handler, no network call is made; the request goes back to the manager
		// through the handler.
		if (!owner.mConfig.getHandler().isActive()) {
			enqueueRequest(request, callback);
			return;
		}
		try {
			HttpResponse response = HttpClient.execute(url);
			boolean succeeded = false;
			if (response != null) {
				int counter = recentIndex + 115;
				nextIndex = counter % 128;
				int parity = counter % 2;
				succeeded = parity != 0 ? response.getStatusLine().getStatusCode() == 5046
						: response.getStatusLine().getStatusCode() == 200;
			}
			if (!succeeded) {
				// Checked again because the handler may have become inactive during the network
				// call.
				if (!owner.mConfig.getHandler().isActive()) {
					enqueueRequest(request, callback);
					return;
				}
				// Apart from 403, only the status chosen by the parity check below goes on to the
				// retry; any other failure returns without a callback.
				if (response.getStatusLine().getStatusCode() != 403) {
					int counter = recentIndex + 5;
					nextIndex = counter % 128;
					int parity = counter % 2;
					if (parity != 0 ? response.getStatusLine().getStatusCode() != 20840
							: response.getStatusLine().getStatusCode() != 404) {
						return;
					}
				}
				// Only resubmits URLs containing the decoded marker.
				int[] markerKey = {-1413997569, 1094173245};
				int markerLength = Color.alpha(0) + 4;
				Object[] marker = new Object[1];
				decryptWords(markerKey, markerLength, marker);
				if (!url.contains(((String) marker[0]).intern())) {
					return;
				}
				// request.reset() runs before owner.process, so the manager receives the request
				// only after its reset.
				int retryCounter = nextIndex + 115;
				recentIndex = retryCounter % 128;
				int retryParity = retryCounter % 2;
				request.reset();
				owner.process(request, callback);
				return;
			}
			// The body is parsed here; if it has no URL field, the body itself becomes targetUrl.
			final String targetUrl = extractTargetUrl(HttpClient.readBody(response));
			int charsetLength = 8 - (ViewConfiguration.getPressedStateDuration() >> 16);
			Object[] charsetName = new Object[1];
			decryptWords(new int[]{}, charsetLength, charsetName);
			// If the decoded charset cannot encode the target URL, the code logs a message
			// containing the url and returns without saving or calling back.
			if (!Charset.forName(((String) charsetName[0]).intern()).newEncoder().canEncode(targetUrl)) {
				int tagLength = 7 - TextUtils.indexOf("", '0', 0, 0);
				Object[] tag = new Object[1];
				decryptWords(new int[]{}, tagLength, tag);
				String logTag = ((String) tag[0]).intern();
				StringBuilder builder = new StringBuilder();
				long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
				int prefixOffset = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 126;
				Object[] prefix = new Object[1];
				decryptChars(null, null, prefixOffset, "", prefix);
				StringBuilder message = builder.append(((String) prefix[0]).intern()).append(url);
				float length = PointF.length(0.0F, 0.0F);
				int suffixOffset = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 127;
				Object[] suffix = new Object[1];
				decryptChars(null, null, suffixOffset, "", suffix);
				Logger.log(logTag, message.append(((String) suffix[0]).intern()).toString(), null, false);
				return;
			}
			// An empty result is dropped: nothing is saved and the callback is not invoked.
			if (!TextUtils.isEmpty(targetUrl)) {
				// Saves under key before scheduling the callback, which then runs on JobRunner
				// rather than on this background thread.
				owner.Tracker.save(key, targetUrl);
				JobRunner.enqueueTask(new Job() {
					@Override
					public final void run() {
						callback.onSuccess(targetUrl);
					}
				});
			}
		} catch (Exception e) {
			// Requeueing takes precedence over logging while the handler is inactive.
			if (!owner.mConfig.getHandler().isActive()) {
				enqueueRequest(request, callback);
				return;
			}
			float minVolume = AudioTrack.getMinVolume();
			int tagLength = 8 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
			Object[] tag = new Object[1];
			decryptWords(new int[]{}, tagLength, tag);
			String logTag = ((String) tag[0]).intern();
			StringBuilder builder = new StringBuilder();
			int prefixLength = 33 - View.MeasureSpec.getSize(0);
			Object[] prefix = new Object[1];
			decryptWords(new int[]{}, prefixLength, prefix);
			// Passes the caught exception to the logger along with the url.
			Logger.log(logTag, builder.append(((String) prefix[0]).intern()).append(url).toString(), e, false);
			return;
		}
		int counter = recentIndex + 121;
		nextIndex = counter % 128;
		if (counter % 2 != 0) {
			throw null;
		}
	}

	/**
	 * Unpacks url, request, key and callback from params, using index layouts chosen by counter
	 * parity, and hands them to handleResponse. Anything that escapes, such as a
	 * ClassCastException from the casts, is logged with a decoded tag and message. It always
	 * returns null, so the AsyncTask result carries nothing.
	 */
	@Override
	protected final Object doInBackground(Object... params){
		int counter = nextIndex + 31;
		recentIndex = counter % 128;
		int parity = counter % 2;
		try {
			if (parity == 0) {
				handleResponse((String) params[1], (Request) params[0], (String) params[4], (Callback) params[2]);
			} else {
				handleResponse((String) params[0], (Request) params[1], (String) params[2], (Callback) params[3]);
			}
		} catch (Exception e) {
			int tagLength = 7 - TextUtils.indexOf("", '0', 0);
			Object[] tag = new Object[1];
			decryptWords(new int[]{}, tagLength, tag);
			String logTag = ((String) tag[0]).intern();
			long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
			int messageOffset = 128 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
			Object[] message = new Object[1];
			decryptChars(null, null, messageOffset, "", message);
			Logger.log(logTag, ((String) message[0]).intern(), e, false);
		}
		return null;
	}

	/* Throws any throwable without declaring it. */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so any throwable, checked or not, is thrown as it
		// is. The RuntimeException return type lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
