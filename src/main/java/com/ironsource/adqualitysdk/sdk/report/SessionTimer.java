/*
 * Shifts the timestamps inside JSON event objects by offsets derived from the current session
 * record. The constructor schedules a task that reads the session record once and stores
 * firstTimestamp, lastTimestamp, serverOffset, clockOffset and the enabled flag. Events enter
 * through handleEvent, which routes via dispatch to parseSafely. parseSafely calls applyTimestamps
 * only after that task has run and only if the event lacks the marker keys checked by
 * hasTimestamp. applyTimestamps picks one offset, rewrites the top-level time and then calls
 * putLastTimestamp and putNestedTimestamps with the same choice. Every JSON key name is produced
 * at runtime by decodeKey or decodeText, whose per-character steps are reflective methods cached
 * in ReflectionCache.methodCache.
 */
package com.ironsource.adqualitysdk.sdk.report;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adjusts the timestamps of reported events using offsets taken from the session record.
 */
final class SessionTimer {
	/**
	 * Character table read by decodeText at position offset + index; it is assigned in initTables.
	 */
	private static char[] keyChars;
	/**
	 * Seed value passed, unchanged, as the third argument to decodeText's per-character mixing
	 * step.
	 */
	private static long keySeed;
	/**
	 * Round-key table for decodeKey; each entry is converted reflectively before use, and a
	 * non-empty input needs at least 18 entries because the final step reads indices 16 and 17.
	 */
	private static int[] keyInts;
	private static int rotationA;
	private static int rotationC;
	private static int rotationD;
	private static int rotationB;
	/**
	 * Compared in applyTimestamps with the event's client field to choose the server offset.
	 */
	private int clientId;
	/**
	 * Session-record value fetched through SessionRecord.dispatch when the task runs; it is the
	 * base for serverOffset and for the expected gap in isClockSynced.
	 */
	private long firstTimestamp;
	/**
	 * The session record's getTimestamp() at the moment the task ran; clockOffset is measured
	 * against it.
	 */
	private long lastTimestamp;
	/**
	 * Offset added to event times that fail both the client-id check and the clock-sync check;
	 * only dispatch assigns it.
	 */
	private long clockOffset;
	/**
	 * Offset added to event times whose client id matches or whose clock looks synced; it equals
	 * the record timestamp minus firstTimestamp.
	 */
	private long serverOffset;
	/**
	 * Three states: null until the scheduled task has run, and parseSafely rejects every event
	 * while it is null; FALSE when the record's stored timestamp was zero; TRUE otherwise.
	 */
	private Boolean enabled = null;

	static {
		rotationB = 1;
		rotationD = 1;
		// Must run before any decode call, because decodeKey and decodeText read keyChars, keySeed
		// and keyInts.
		initTables();
		TextUtils.indexOf("", "", 0, 0);
		android.os.Process.myTid();
		Drawable.resolveOpacity(0, 0);
		int counter = rotationA + 1;
		rotationB = counter % 128;
		int parity = counter % 2;
	}

/**
     * Creates a timer bound to a client identifier and schedules a task that
     * captures the reference timestamps of the current session record.
     */
SessionTimer(int clientId) {
		this.clientId = clientId;
		// The anonymous task keeps this reference and reaches the private fields only through the
		// static access$ helpers below.
		SessionTimer timer = this;
		// The task is handed to the scheduler rather than run here, so a handleEvent call made
		// before it finishes returns false.
		ServiceLocator.getInstance().schedule(new Task2() {
			private static long stringSeed = 4289878952506478449L;
			private static int taskRotationA;
			private static int taskRotationB = 1;
			private static int decodeRotationB;
			private static int decodeRotationA = 1;

			// Decodes an obfuscated string through reflectively loaded cipher steps.
			private static void decodeString(String text, int key, Object[] out) throws Throwable {
				Object source;
				if (text != null) {
					int counter = decodeRotationA + 105;
					decodeRotationB = counter % 128;
					if (counter % 2 != 0) {
						text.toCharArray();
						throw null;
					}
					source = text.toCharArray();
				} else {
					source = text;
				}
				// A null text leaves chars null, so reading its length below fails at once.
				char[] chars = (char[]) source;
				// The state carries the key and the current position; the reflective steps receive
				// it and the loops read state.pos back from it.
				TextCipherState state = new TextCipherState();
				state.key = key;
				int length = chars.length;
				// One long per input character, produced by the reflective mixing step and
				// narrowed to a char once every character has been processed.
				long[] values = new long[length];
				state.pos = 0;
				Throwable error;
				while (true) {
					int index = state.pos;
					if (index >= chars.length) {
						char[] decoded = new char[length];
						state.pos = 0;
						while (true) {
							int decodedIndex = state.pos;
							if (decodedIndex >= chars.length) {
								String result = new String(decoded);
								int counter = decodeRotationA + 65;
								decodeRotationB = counter % 128;
								if (counter % 2 != 0) {
									int trap = 62 / 0;
									out[0] = result;
									return;
								}
								out[0] = result;
								return;
							}
							// The cast to char keeps only the low 16 bits of the mixed value.
							decoded[decodedIndex] = (char) (int) values[decodedIndex];
							try {
								Object[] args = new Object[2];
								args[1] = state;
								args[0] = state;
								Map cache = ReflectionCache.methodCache;
								// Each reflective step is looked up once, keyed by a fixed integer
								// in the shared cache, so later calls skip the class load and
								// getMethod.
								Object method = cache.get(-453221336);
								if (method == null) {
									float complexFloat = TypedValue.complexToFloat(0);
									method = ((Class) ReflectionCache.loadClass(complexFloat > 0.0F ? 1 : complexFloat == 0.0F ? 0 : -1,
											(char) View.MeasureSpec.makeMeasureSpec(0, 0),
											41 - (ViewConfiguration.getDoubleTapTimeout() >> 16)))
											.getMethod("", Object.class, Object.class);
									cache.put(-453221336, method);
								}
								((Method) method).invoke(null, args);
							} catch (Throwable t) {
								error = t;
								break;
							}
						}
						break;
					}
					int counter = decodeRotationA + 53;
					decodeRotationB = counter % 128;
					if (counter % 2 != 0) {
						char current = chars[index];
						Map cache;
						long value;
						try {
							Object[] args = new Object[3];
							args[2] = state;
							args[1] = state;
							args[0] = (int) current;
							cache = ReflectionCache.methodCache;
							Object method = cache.get(-897560928);
							if (method == null) {
								int maxKeyShift = KeyEvent.getMaxKeyCode() >> 16;
								char alpha = (char) Color.alpha(0);
								float pointLength = PointF.length(0.0F, 0.0F);
								method = ((Class) ReflectionCache.loadClass(maxKeyShift, alpha,
										41 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1)))
										.getMethod("", int.class, Object.class, Object.class);
								cache.put(-897560928, method);
							}
							// The reflective step maps one character code, together with the
							// state, to a long; any exception ends the loop through the error path
							// below.
							value = (Long) ((Method) method).invoke(null, args);
						} catch (Throwable t) {
							error = t;
							break;
						}
						values[index] = value & stringSeed % 7246822268456379374L;
						try {
							Object[] args = new Object[2];
							args[1] = state;
							args[0] = state;
							Object method = cache.get(-453221336);
							if (method == null) {
								method = ((Class) ReflectionCache.loadClass(TextUtils.getOffsetBefore("", 0),
										(char) TextUtils.getCapsMode("", 0, 0), 41 - KeyEvent.normalizeMetaState(0)))
										.getMethod("", Object.class, Object.class);
								cache.put(-453221336, method);
							}
							((Method) method).invoke(null, args);
							continue;
						} catch (Throwable t) {
							error = t;
						}
					} else {
						char current = chars[index];
						Map cache;
						long value;
						try {
							Object[] args = new Object[3];
							args[2] = state;
							args[1] = state;
							args[0] = (int) current;
							cache = ReflectionCache.methodCache;
							Object method = cache.get(-897560928);
							if (method == null) {
								int combineMeasuredStates = View.combineMeasuredStates(0, 0);
								long uptimeMillis = SystemClock.uptimeMillis();
								method = ((Class) ReflectionCache.loadClass(combineMeasuredStates,
										(char) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
										TextUtils.indexOf("", '0') + 42))
										.getMethod("", int.class, Object.class, Object.class);
								cache.put(-897560928, method);
							}
							value = (Long) ((Method) method).invoke(null, args);
						} catch (Throwable t) {
							error = t;
							break;
						}
						values[index] = value ^ (stringSeed ^ 0x6491e27535bba3eeL);
						try {
							Object[] args = new Object[2];
							args[1] = state;
							args[0] = state;
							Object method = cache.get(-453221336);
							if (method == null) {
								int green = Color.green(0);
								long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
								method = ((Class) ReflectionCache.loadClass(green,
										(char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
										41 - (ViewConfiguration.getPressedStateDuration() >> 16)))
										.getMethod("", Object.class, Object.class);
								cache.put(-453221336, method);
							}
							((Method) method).invoke(null, args);
							continue;
						} catch (Throwable t) {
							error = t;
						}
					}
					break;
				}
				// Method.invoke wraps failures in InvocationTargetException, so the cause is
				// thrown when present, which hands the caller the step's own exception.
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				throw error;
			}

			@Override
			public final void run() {
				try {
					int counter = taskRotationA + 37;
					taskRotationB = counter % 128;
					int parity = counter % 2;
					// The session record is read once, here; all later event adjustments rely on
					// the values captured in this run.
					SessionRecord sessionRecord = ServiceLocator.getInstance().getSessionRecord();
					long timestamp = ((Long) SessionRecord.dispatch(new Object[]{sessionRecord}, 1223168515, -1223168515,
							((Integer) System.class.getMethod("identityHashCode", Object.class).invoke(null, sessionRecord))
							.intValue())).longValue();
					// A stored value of zero is treated as no value: the record's current
					// timestamp replaces it, enabled becomes FALSE and a message is logged, so
					// events are still shifted but flagged.
					if (timestamp == 0L) {
						SessionTimer.access$6900(timer, Boolean.FALSE);
						timestamp = sessionRecord.getTimestamp();
						int tagKey = 8111 - (KeyEvent.getMaxKeyCode() >> 16);
						Object[] tag = new Object[1];
						decodeString("",
								tagKey, tag);
						String tagText = ((String) tag[0]).intern();
						long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
						int messageKey = 28948 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
						Object[] message = new Object[1];
						decodeString("",
								messageKey, message);
						Logger.log(tagText, ((String) message[0]).intern(), null, false);
					} else {
						// A non-zero stored value marks the timer as enabled, so applyTimestamps
						// adds no flag to events.
						SessionTimer.access$6900(timer, Boolean.TRUE);
					}
					// firstTimestamp comes from a second SessionRecord.dispatch call, whose
					// selector keys differ from the call above.
					SessionTimer.access$7300(timer,
							((Long) SessionRecord.dispatch(new Object[]{sessionRecord}, 227772586, -227772585,
							((Integer) System.class.getMethod("identityHashCode", Object.class).invoke(null, sessionRecord))
							.intValue())).longValue());
					// lastTimestamp must be stored before the clock offset in the next statement
					// is computed from it.
					SessionTimer.access$6400(timer, sessionRecord.getTimestamp());
					// serverOffset is timestamp minus firstTimestamp, e.g. 10000 - 4000 = 6000;
					// the following dispatch call has keys summing to 1, so it sets clockOffset to
					// timestamp minus lastTimestamp, e.g. 10000 - 9000 = 1000, and its return
					// value is discarded.
					SessionTimer.access$6300(timer, timestamp - SessionTimer.access$7000(timer));
					((Long) SessionTimer.dispatch(new Object[]{timer, timestamp - SessionTimer.access$7200(timer)}, 2136728792, -2136728791,
							(int) System.currentTimeMillis())).longValue();
					int exitCounter = taskRotationA + 109;
					taskRotationB = exitCounter % 128;
					if (exitCounter % 2 == 0) {
						throw null;
					}
				} catch (Throwable thrown) {
					// Rethrows any failure, checked or not, from run() without wrapping it.
					throw sneakyThrow(thrown);
				}
			}

			private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
				throw (T) thrown;
			}
		});
	}

	final boolean handleEvent(JSONObject event) {
		// The two selector keys sum to 0, so dispatch takes the parseSafely branch; the identity
		// hash argument does not affect which branch runs.
		try {
			return (Boolean) dispatch(new Object[]{this, event}, 708268056, -708268056,
					(Integer) System.class.getMethod("identityHashCode", Object.class).invoke(null, this));
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
/**
     * Shifts the event timestamp by the server offset when the event belongs to this client
     * or its clock matches the session's, and by the clock offset otherwise.
     */
private void applyTimestamps(JSONObject event) {
		try {
			int clientIdLength = (ViewConfiguration.getJumpTapTimeout() >> 16) + 3;
			int clientIdOffset = 21 - TextUtils.getTrimmedLength("");
			char clientIdKey = (char) TextUtils.indexOf("", "");
			Object[] clientIdName = new Object[1];
			decodeText(clientIdLength, clientIdOffset, clientIdKey, clientIdName);
			// A missing client field reads as 1, so such an event matches only a timer whose
			// clientId is 1.
			int expectedClientId = event.optInt(((String) clientIdName[0]).intern(), 1);
			long timestamp;
			boolean serverTrusted;
			// A matching client id short-circuits the clock-sync check; either condition selects
			// serverOffset.
			if (expectedClientId == clientId || isClockSynced(event)) {
				int[] timeKey = {-455126164, -1486207508};
				int timeLength = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 2;
				Object[] timeName = new Object[1];
				decodeKey(timeKey, timeLength, timeName);
				// optLong returns 0 for a missing key, so an event without the time field gets
				// exactly serverOffset as its timestamp.
				timestamp = event.optLong(((String) timeName[0]).intern()) + serverOffset;
				int[] offsetKey = {515522656, -18783418};
				long uptimeMillis = SystemClock.uptimeMillis();
				int offsetLength = 4 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
				Object[] offsetName = new Object[1];
				decodeKey(offsetKey, offsetLength, offsetName);
				// Records which offset was applied; the name is decoded from the same key block
				// that hasTimestamp checks first, so a processed event carries that marker.
				event.put(((String) offsetName[0]).intern(), serverOffset);
				int counter = rotationA + 5;
				rotationB = counter % 128;
				int parity = counter % 2;
				serverTrusted = true;
			} else {
				int[] timeKey = {1567846392, -589736817};
				long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
				int timeLength = 4 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
				Object[] timeName = new Object[1];
				decodeKey(timeKey, timeLength, timeName);
				// Fallback branch: the time read here comes from the key block that isClockSynced
				// treats as the event time, shifted by clockOffset.
				timestamp = event.optLong(((String) timeName[0]).intern()) + clockOffset;
				int offsetLength = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 3;
				int offsetOffset = 23 - TextUtils.indexOf("", '0');
				char offsetKey = (char) (48 - AndroidCharacter.getMirror('0'));
				Object[] offsetName = new Object[1];
				decodeText(offsetLength, offsetOffset, offsetKey, offsetName);
				event.put(((String) offsetName[0]).intern(), clockOffset);
				serverTrusted = false;
			}
			// TIMESTAMP_KEY is written in both branches, so an existing value is always replaced
			// by the adjusted one.
			event.put(EventKeys.TIMESTAMP_KEY, timestamp);
			// Unboxing enabled here cannot throw a NullPointerException, because parseSafely calls
			// this method only when enabled is non-null.
			if (!enabled) {
				int counter = rotationA + 63;
				rotationB = counter % 128;
				int parity = counter % 2;
				if (parity == 0) {
					int[] flagKey = {-1575342527, -1163461438};
					int flagLength = 2 - TextUtils.lastIndexOf("", '\u0015', 0, 1);
					Object[] flagName = new Object[1];
					decodeKey(flagKey, flagLength, flagName);
					event.put(((String) flagName[0]).intern(), true);
				} else {
					int[] flagKey = {-1575342527, -1163461438};
					int flagLength = TextUtils.lastIndexOf("", '0', 0, 0) + 4;
					Object[] flagName = new Object[1];
					decodeKey(flagKey, flagLength, flagName);
					event.put(((String) flagName[0]).intern(), false);
				}
			}
			// Both helpers receive the same branch choice, so every timestamp in one event is
			// shifted by the same offset.
			putLastTimestamp(event, serverTrusted);
			putNestedTimestamps(event, serverTrusted);
			int counter = rotationB + 5;
			rotationA = counter % 128;
			if (counter % 2 != 0) {
				throw null;
			}
		} catch (JSONException e) {
			// ignore
		}
	}
/**
     * Applies the same timestamp adjustment to a nested object of the event when present.
     */
private void putNestedTimestamps(JSONObject event, boolean serverTimestamps) {
		int counter = rotationB + 41;
		rotationA = counter % 128;
		int parity = counter % 2;
		try {
			JSONObject nestedEvents;
			if (parity != 0) {
				int[] nestedKey = {};
				int nestedLength = 7 >> Color.alpha(0);
				Object[] nestedName = new Object[1];
				decodeKey(nestedKey, nestedLength, nestedName);
				nestedEvents = event.optJSONObject(((String) nestedName[0]).intern());
			} else {
				int[] nestedKey = {};
				int nestedLength = Color.alpha(0) + 9;
				Object[] nestedName = new Object[1];
				decodeKey(nestedKey, nestedLength, nestedName);
				nestedEvents = event.optJSONObject(((String) nestedName[0]).intern());
			}
			// Events without the nested object are left as they are.
			if (nestedEvents == null) {
				return;
			}
			Long serverTs = null;
			if (serverTimestamps) {
				int serverCounter = rotationA + 1;
				rotationB = serverCounter % 128;
				int serverParity = serverCounter % 2;
				int[] valueKey = {475967025, -1356359528};
				int valueLength = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 1;
				Object[] valueName = new Object[1];
				decodeKey(valueKey, valueLength, valueName);
				long value = nestedEvents.optLong(((String) valueName[0]).intern());
				// Only positive nested values are shifted; a missing key reads as 0 and leaves the
				// nested object untouched, so no field is created.
				if (value > 0) {
					serverTs = value + serverOffset;
				}
			} else {
				int valueLength = 1 - (ViewConfiguration.getLongPressTimeout() >> 16);
				int valueOffset = 27 - ExpandableListView.getPackedPositionType(0L);
				char valueKey = (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0));
				Object[] valueName = new Object[1];
				decodeText(valueLength, valueOffset, valueKey, valueName);
				long value = nestedEvents.optLong(((String) valueName[0]).intern());
				if (value > 0) {
					int clientCounter = rotationA + 79;
					rotationB = clientCounter % 128;
					int clientParity = clientCounter % 2;
					// Clock branch: the nested value is shifted by clockOffset, matching the
					// offset chosen for the top-level time.
					serverTs = value + clockOffset;
				}
			}
			// The adjusted value is written under a separately decoded name, and only if one of
			// the branches produced it.
			if (serverTs != null) {
				int targetLength = 1 - TextUtils.indexOf("", "");
				int targetOffset = 27 - (ViewConfiguration.getScrollBarSize() >> 8);
				char targetKey = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
				Object[] targetName = new Object[1];
				decodeText(targetLength, targetOffset, targetKey, targetName);
				nestedEvents.put(((String) targetName[0]).intern(), serverTs);
			}
		} catch (JSONException e) {
			// ignore
		}
	}
/**
     * Applies the same timestamp adjustment to the latest timestamp marker when present.
     */
private void putLastTimestamp(JSONObject event, boolean serverTimestamps) {
		int[] markerKey = {-316802450, -256527555};
		int markerLength = 3 - View.MeasureSpec.makeMeasureSpec(0, 0);
		Object[] markerName = new Object[1];
		decodeKey(markerKey, markerLength, markerName);
		// The whole adjustment is skipped when the event does not carry the marker key.
		if (event.has(((String) markerName[0]).intern())) {
			long lastTimestamp;
			if (serverTimestamps) {
				int counter = rotationA + 57;
				rotationB = counter % 128;
				int parity = counter % 2;
				int[] sourceKey = {-287592224, 771784898};
				int sourceLength = 3 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
				Object[] sourceName = new Object[1];
				decodeKey(sourceKey, sourceLength, sourceName);
				// The server branch reads its source from a different key than the marker, while
				// the clock branch reads the marker itself; both results are written back under
				// the marker name.
				lastTimestamp = event.optLong(((String) sourceName[0]).intern()) + serverOffset;
				int exitCounter = rotationB + 15;
				rotationA = exitCounter % 128;
				int exitParity = exitCounter % 2;
			} else {
				int[] sourceKey = {-316802450, -256527555};
				long elapsedRealtime = SystemClock.elapsedRealtime();
				int sourceLength = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 2;
				Object[] sourceName = new Object[1];
				decodeKey(sourceKey, sourceLength, sourceName);
				lastTimestamp = event.optLong(((String) sourceName[0]).intern()) + clockOffset;
			}
			try {
				int[] targetKey = {-316802450, -256527555};
				int targetLength = (ViewConfiguration.getScrollBarSize() >> 8) + 3;
				Object[] targetName = new Object[1];
				decodeKey(targetKey, targetLength, targetName);
				// Overwrites the marker's value; a failing put is ignored, so the marker may keep
				// its old value.
				event.put(((String) targetName[0]).intern(), lastTimestamp);
			} catch (JSONException e) {
				// ignore
			}
		}
	}
/**
     * Checks whether the time between the event's two timestamps matches the session's
     * reference timestamps within a tolerance of 10.
     */
private boolean isClockSynced(JSONObject event) {
		int counter = rotationB + 55;
		rotationA = counter % 128;
		int parity = counter % 2;
		// Gap between the two session reference times; the event is expected to show the same gap
		// when its clock is synced with the session.
		long expectedTimeBetweenSnapshotAndEvent = lastTimestamp - firstTimestamp;
		int[] eventKey = {1567846392, -589736817};
		int eventLength = 3 - View.MeasureSpec.makeMeasureSpec(0, 0);
		Object[] eventName = new Object[1];
		decodeKey(eventKey, eventLength, eventName);
		// A missing key reads as 0, so an event without both times is compared using a zero value.
		long eventTime = event.optLong(((String) eventName[0]).intern());
		int[] snapshotKey = {-455126164, -1486207508};
		int snapshotLength = 1 - (byte) KeyEvent.getModifierMetaStateMask();
		Object[] snapshotName = new Object[1];
		decodeKey(snapshotKey, snapshotLength, snapshotName);
		// Observed gap: event time minus snapshot time, each read with optLong.
		long actualTimeBetweenSnapshotAndEvent = eventTime - event.optLong(((String) snapshotName[0]).intern());
		// if client time diff between event and snapshot is the same, we assume same clock sync
		if (Math.abs(expectedTimeBetweenSnapshotAndEvent - actualTimeBetweenSnapshotAndEvent) <= 10L) {
			int syncedCounter = rotationA + 109;
			rotationB = syncedCounter % 128;
			int syncedParity = syncedCounter % 2;
			return true;
		}
		int unsyncedCounter = rotationA + 115;
		rotationB = unsyncedCounter % 128;
		if (unsyncedCounter % 2 == 0) {
			int trap = 14 / 0;
		}
		return false;
	}

	// The key triple selects either the event handler or the clock offset setter.
	public static Object dispatch(Object[] args, int x, int y, int z) {
		int notZ = ~z;
		int notX = ~x;
		int notY = ~y;
		int notXOrNotY = notX | notY;
		int notZOrNotY = notZ | notY;
		Object result;
		// The condition reduces to x + y, whatever z is: keys summing to 1 reach the clock offset
		// setter, e.g. 2136728792 + (-2136728791), and every other sum, such as 708268056 +
		// (-708268056) = 0, goes to parseSafely.
		if (x * 193 + y * 193 + (~(notX | y) | notZ) * -192 + (~notZOrNotY | ~notXOrNotY) * -384
				+ (~(x | y | z) | (~(notZOrNotY | x) | ~(notXOrNotY | z))) * 192 != 1) {
			result = parseSafely(args);
		} else {
			// Setter branch: args holds the timer and a Number whose long value becomes
			// clockOffset.
			SessionTimer timer = (SessionTimer) args[0];
			long clockOffset = ((Number) args[1]).longValue();
			int counter = rotationA;
			int setCounter = counter + 65;
			rotationB = setCounter % 128;
			int setParity = setCounter % 2;
			timer.clockOffset = clockOffset;
			int doneCounter = counter + 15;
			rotationB = doneCounter % 128;
			int doneParity = doneCounter % 2;
			// The new offset is returned boxed as a Long, which the caller in run() casts and
			// discards.
			result = clockOffset;
		}
		return result;
	}

	private static Object parseSafely(Object[] args) {
		SessionTimer timer = (SessionTimer) args[0];
		JSONObject event = (JSONObject) args[1];
		int counter = rotationA + 47;
		rotationB = counter % 128;
		if (counter % 2 == 0) {
			hasTimestamp(event);
			throw null;
		}
		// Three outcomes: false if the event already carries a marker key or the session task has
		// not run yet, true if applyTimestamps completes, false if it throws.
		if (!hasTimestamp(event) && timer.enabled != null) {
			try {
				timer.applyTimestamps(event);
			} catch (Exception e) {
				// Any exception from applyTimestamps is logged and reported as false instead of
				// being rethrown to the caller of handleEvent.
				int tagLength = View.MeasureSpec.getSize(0) + 21;
				int tagOffset = -1 - ExpandableListView.getPackedPositionChild(0L);
				char tagKey = (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16);
				Object[] tag = new Object[1];
				decodeText(tagLength, tagOffset, tagKey, tag);
				String tagText = ((String) tag[0]).intern();
				int[] messageKey = {};
				int messageLength = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 25;
				Object[] message = new Object[1];
				decodeKey(messageKey, messageLength, message);
				Logger.log(tagText, ((String) message[0]).intern(), e, false);
				return Boolean.FALSE;
			}
			int successCounter = rotationB + 9;
			rotationA = successCounter % 128;
			int successParity = successCounter % 2;
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	static void initTables() {
		// Assigns the three tables read by the decode helpers; the static initializer runs it
		// before any instance exists.
		keyChars = new char[]{};
		keySeed = -2202730881412297950L;
		keyInts = new int[]{};
	}

	// Decodes an obfuscated string from key blocks with a 16-round block cipher.
	private static void decodeKey(int[] input, int length, Object[] out) {
		try {
			// The cipher object holds left, right and pos, shared between this loop and the
			// reflective round and advance steps.
			BlockCipher blockCipher = new BlockCipher();
			char[] block = new char[4];
			// Each pair of input ints yields four chars, so the buffer holds input.length * 2
			// chars before truncation.
			char[] output = new char[input.length * 2];
			int[] sourceKeys = keyInts;
			Throwable error;
			failed: {
				// Each entry of keyInts is converted through a reflective int-to-int step; a
				// failure in any conversion goes to the error path at the end.
				if (sourceKeys != null) {
					int sourceCount = sourceKeys.length;
					int[] converted = new int[sourceCount];
					int sourceIndex = 0;
					while (sourceIndex < sourceCount) {
						int rawKey = sourceKeys[sourceIndex];
						int convertedKey;
						try {
							Object[] args = {rawKey};
							Map cache = ReflectionCache.methodCache;
							Object method = cache.get(122833333);
							if (method == null) {
								method = ((Class) ReflectionCache.loadClass(ExpandableListView.getPackedPositionGroup(0L),
										(char) (-16777216 - Color.rgb(0, 0, 0)), TextUtils.indexOf("", '0', 0) + 42))
										.getMethod("", int.class);
								cache.put(122833333, method);
							}
							convertedKey = (Integer) ((Method) method).invoke(null, args);
						} catch (Throwable t) {
							error = t;
							break failed;
						}
						converted[sourceIndex] = convertedKey;
						sourceIndex++;
						int loopCounter = rotationD + 119;
						rotationC = loopCounter % 128;
						int loopParity = loopCounter % 2;
					}
					sourceKeys = converted;
				}
				// roundKeys is sized from the converted table and filled from a second, separate
				// conversion of keyInts below.
				int keyCount = sourceKeys.length;
				int[] roundKeys = new int[keyCount];
				int[] keys = keyInts;
				if (keys != null) {
					int rawCount = keys.length;
					int[] convertedKeys = new int[rawCount];
					for (int keyPos = 0; keyPos < rawCount; keyPos++) {
						int loopCounter = rotationD + 47;
						rotationC = loopCounter % 128;
						int loopParity = loopCounter % 2;
						int rawKey = keys[keyPos];
						int convertedKey;
						try {
							Object[] args = {rawKey};
							Map cache = ReflectionCache.methodCache;
							Object method = cache.get(122833333);
							if (method == null) {
								method = ((Class) ReflectionCache.loadClass(-1 - TextUtils.lastIndexOf("", '0', 0, 0),
										(char) Color.argb(0, 0, 0, 0), 41 - KeyEvent.getDeadChar(0, 0)))
										.getMethod("", int.class);
								cache.put(122833333, method);
							}
							convertedKey = (Integer) ((Method) method).invoke(null, args);
						} catch (Throwable t) {
							error = t;
							break failed;
						}
						convertedKeys[keyPos] = convertedKey;
					}
					keys = convertedKeys;
				}
				System.arraycopy(keys, 0, roundKeys, 0, keyCount);
				blockCipher.pos = 0;
				int counter = rotationC + 111;
				rotationD = counter % 128;
				int parity = counter % 2;
				blocks: while (true) {
					int pos = blockCipher.pos;
					if (pos < input.length) {
						// Packing: input[pos] splits into its high and low 16 bits as the first
						// two chars, and input[pos + 1] gives the next two.
						int packed = input[pos];
						char c0 = block[0] = (char) (packed >> 16);
						char c1 = block[1] = (char) packed;
						char c2 = block[2] = (char) (input[pos + 1] >> 16);
						pos++;
						char c3 = block[3] = (char) input[pos];
						// left and right rebuild the two 32-bit halves from those chars.
						blockCipher.left = (c0 << 16) + c1;
						blockCipher.right = (c2 << 16) + c3;
						BlockCipher.setKey(roundKeys);
						// Sixteen rounds: left is XORed with the round key, transformed, fed with
						// the cipher state to the reflective step, and the halves are swapped with
						// its result as the new right.
						for (int round = 0; round < 16; round++) {
							int mixed = BlockCipher.transform(blockCipher.left ^= roundKeys[round]);
							int next;
							try {
								Object[] args = new Object[4];
								args[3] = blockCipher;
								args[2] = blockCipher;
								args[1] = mixed;
								args[0] = blockCipher;
								Map cache = ReflectionCache.methodCache;
								Object method = cache.get(10695560);
								if (method == null) {
									int offsetBefore = TextUtils.getOffsetBefore("", 0);
									long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
									method = ((Class) ReflectionCache.loadClass(offsetBefore,
											(char) (1 - (currentThreadTimeMillis < -1L ? -1
											: currentThreadTimeMillis == -1L ? 0 : 1)), KeyEvent.getDeadChar(0, 0) + 41))
											.getMethod("", Object.class, int.class, Object.class, Object.class);
									cache.put(10695560, method);
								}
								next = (Integer) ((Method) method).invoke(null, args);
							} catch (Throwable t) {
								error = t;
								break blocks;
							}
							blockCipher.left = blockCipher.right;
							blockCipher.right = next;
						}
						int left = blockCipher.left;
						int right = blockCipher.right;
						// After the rounds the halves trade places and are XORed with
						// roundKeys[16] and roundKeys[17].
						int newRight = left ^ roundKeys[16];
						blockCipher.right = newRight;
						int newLeft = right ^ roundKeys[17];
						blockCipher.left = newLeft;
						block[0] = (char) (newLeft >>> 16);
						block[1] = (char) newLeft;
						block[2] = (char) (newRight >>> 16);
						block[3] = (char) newRight;
						BlockCipher.setKey(roundKeys);
						// The block fills slots pos*2 to pos*2+3, so the reflective step after it
						// must move pos forward or the while loop never ends.
						int outPos = blockCipher.pos;
						output[outPos * 2] = block[0];
						output[outPos * 2 + 1] = block[1];
						output[outPos * 2 + 2] = block[2];
						output[outPos * 2 + 3] = block[3];
						try {
							Object[] args = new Object[2];
							args[1] = blockCipher;
							args[0] = blockCipher;
							Map cache = ReflectionCache.methodCache;
							Object method = cache.get(1365438799);
							if (method == null) {
								method = ((Class) ReflectionCache.loadClass(ExpandableListView.getPackedPositionType(0L),
										(char) (TextUtils.lastIndexOf("", '0') + 1), Color.alpha(0) + 41))
										.getMethod("", Object.class, Object.class);
								cache.put(1365438799, method);
							}
							((Method) method).invoke(null, args);
							continue;
						} catch (Throwable t) {
							error = t;
							break;
						}
					}
					// The result is cut to length, which must be at most input.length * 2 or the
					// String constructor throws StringIndexOutOfBoundsException.
					out[0] = new String(output, 0, length);
					return;
				}
			}
			// As in the other decoders, a wrapped cause is thrown in place of the reflective
			// wrapper, and sneakyThrow passes it on unchecked.
			Throwable cause = error.getCause();
			if (cause != null) {
				throw cause;
			}
			throw error;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Decodes an obfuscated string from the static character table.
	private static void decodeText(int length, int offset, char key, Object[] out) {
		try {
			CipherState state = new CipherState();
			// One mixed long per output char; the loop runs exactly length times, and the position
			// is read from the state object.
			long[] values = new long[length];
			state.pos = 0;
			Throwable error;
			while (true) {
				int index = state.pos;
				if (index >= length) {
					char[] chars = new char[length];
					state.pos = 0;
					while (true) {
						int charIndex = state.pos;
						if (charIndex >= length) {
							String result = new String(chars);
							int counter = rotationD + 31;
							rotationC = counter % 128;
							if (counter % 2 != 0) {
								throw null;
							}
							out[0] = result;
							return;
						}
						chars[charIndex] = (char) (int) values[charIndex];
						try {
							Object[] args = new Object[2];
							args[1] = state;
							args[0] = state;
							Map cache = ReflectionCache.methodCache;
							Object method = cache.get(518145355);
							if (method == null) {
								float pointLength = PointF.length(0.0F, 0.0F);
								method = ((Class) ReflectionCache.loadClass(pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1,
										(char) (-1 - TextUtils.lastIndexOf("", '0', 0)),
										41 - KeyEvent.getDeadChar(0, 0))).getMethod("", Object.class, Object.class);
								cache.put(518145355, method);
							}
							((Method) method).invoke(null, args);
						} catch (Throwable t) {
							error = t;
							break;
						}
					}
					break;
				}
				int counter = rotationD + 107;
				rotationC = counter % 128;
				if (counter % 2 != 0) {
					char current = keyChars[offset >>> index];
					Map cache;
					long value;
					try {
						Object[] args = {(int) current};
						cache = ReflectionCache.methodCache;
						Object method = cache.get(122535423);
						if (method == null) {
							method = ((Class) ReflectionCache.loadClass(TextUtils.getCapsMode("", 0, 0),
									(char) TextUtils.getCapsMode("", 0, 0),
									(ViewConfiguration.getDoubleTapTimeout() >> 16) + 41)).getMethod("", int.class);
							cache.put(122535423, method);
						}
						value = (Long) ((Method) method).invoke(null, args);
					} catch (Throwable t) {
						error = t;
						break;
					}
					// The mixing step takes the converted character, the current position, keySeed
					// and the char key, so the same character decodes differently at each
					// position.
					long position = state.pos;
					long seed = keySeed;
					long mixed;
					try {
						Object[] args = new Object[4];
						args[3] = (int) key;
						args[2] = seed;
						args[1] = position;
						args[0] = value;
						Object method = cache.get(860552902);
						if (method == null) {
							Class cipherClass = (Class) ReflectionCache.loadClass(Color.red(0), (char) (ViewConfiguration.getEdgeSlop() >> 16),
									TextUtils.lastIndexOf("", '0', 0, 0) + 42);
							Class[] parameterTypes = new Class[4];
							Class<Long> longType = long.class;
							parameterTypes[0] = longType;
							parameterTypes[1] = longType;
							parameterTypes[2] = longType;
							parameterTypes[3] = int.class;
							method = cipherClass.getMethod("", parameterTypes);
							cache.put(860552902, method);
						}
						mixed = (Long) ((Method) method).invoke(null, args);
					} catch (Throwable t) {
						error = t;
						break;
					}
					values[index] = mixed;
					try {
						Object[] args = new Object[2];
						args[1] = state;
						args[0] = state;
						Object method = cache.get(518145355);
						if (method == null) {
							int metaShift = (byte) KeyEvent.getModifierMetaStateMask() + 1;
							char scrollDelay = (char) (ViewConfiguration.getScrollDefaultDelay() >> 16);
							float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
							method = ((Class) ReflectionCache.loadClass(metaShift, scrollDelay,
									(complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 41))
									.getMethod("", Object.class, Object.class);
							cache.put(518145355, method);
						}
						((Method) method).invoke(null, args);
						continue;
					} catch (Throwable t) {
						error = t;
					}
				} else {
					// Reads keyChars at offset + index, so offset + length must not exceed the
					// table's length.
					char current = keyChars[offset + index];
					Map cache;
					long value;
					try {
						Object[] args = {(int) current};
						cache = ReflectionCache.methodCache;
						Object method = cache.get(122535423);
						if (method == null) {
							method = ((Class) ReflectionCache.loadClass(-1 - TextUtils.indexOf("", '0', 0),
									(char) (android.os.Process.getGidForName("") + 1), Color.rgb(0, 0, 0) + 16777257))
									.getMethod("", int.class);
							cache.put(122535423, method);
						}
						value = (Long) ((Method) method).invoke(null, args);
					} catch (Throwable t) {
						error = t;
						break;
					}
					long position = state.pos;
					long seed = keySeed;
					long mixed;
					try {
						Object[] args = new Object[4];
						args[3] = (int) key;
						args[2] = seed;
						args[1] = position;
						args[0] = value;
						Object method = cache.get(860552902);
						if (method == null) {
							Class cipherClass = (Class) ReflectionCache.loadClass(android.os.Process.getThreadPriority(0) + 20 >> 6,
									(char) TextUtils.getOffsetBefore("", 0),
									(ViewConfiguration.getPressedStateDuration() >> 16) + 41);
							Class[] parameterTypes = new Class[4];
							Class<Long> longType = long.class;
							parameterTypes[0] = longType;
							parameterTypes[1] = longType;
							parameterTypes[2] = longType;
							parameterTypes[3] = int.class;
							method = cipherClass.getMethod("", parameterTypes);
							cache.put(860552902, method);
						}
						mixed = (Long) ((Method) method).invoke(null, args);
					} catch (Throwable t) {
						error = t;
						break;
					}
					values[index] = mixed;
					try {
						Object[] args = new Object[2];
						args[1] = state;
						args[0] = state;
						Object method = cache.get(518145355);
						if (method == null) {
							method = ((Class) ReflectionCache.loadClass(ViewConfiguration.getWindowTouchSlop() >> 8,
									(char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
									AndroidCharacter.getMirror('0') - 7)).getMethod("", Object.class, Object.class);
							cache.put(518145355, method);
						}
						((Method) method).invoke(null, args);
						continue;
					} catch (Throwable t) {
						error = t;
					}
				}
				break;
			}
			// Rethrows the step's own exception where one is wrapped, otherwise the reflective
			// failure itself.
			Throwable cause = error.getCause();
			if (cause != null) {
				throw cause;
			}
			throw error;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	private static boolean hasTimestamp(JSONObject event) {
		int counter = rotationB + 115;
		rotationA = counter % 128;
		int parity = counter % 2;
		int[] primaryKey = {515522656, -18783418};
		int primaryLength = 3 - View.MeasureSpec.getMode(0);
		Object[] primaryName = new Object[1];
		decodeKey(primaryKey, primaryLength, primaryName);
		// The primary marker is the name applyTimestamps writes in its server branch; the fallback
		// name is checked only when the primary is absent.
		if (!event.has(((String) primaryName[0]).intern())) {
			int fallbackCounter = rotationA + 91;
			rotationB = fallbackCounter % 128;
			int fallbackParity = fallbackCounter % 2;
			int fallbackLength = View.getDefaultSize(0, 0) + 3;
			long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			int fallbackOffset = 25 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
			char fallbackKey = (char) View.MeasureSpec.getSize(0);
			Object[] fallbackName = new Object[1];
			decodeText(fallbackLength, fallbackOffset, fallbackKey, fallbackName);
			// Returns false only when neither marker is present, which is the one case where
			// parseSafely goes on to adjust the event.
			if (!event.has(((String) fallbackName[0]).intern())) {
				return false;
			}
		}
		int resultCounter = rotationA + 19;
		rotationB = resultCounter % 128;
		if (resultCounter % 2 == 0) {
			int trap = 86 / 0;
		}
		return true;
	}

	/**
	 * Lets the scheduled task set serverOffset; the stored value is also returned.
	 */
	static long access$6300(SessionTimer timer, long serverOffset) {
		int counter = rotationA + 121;
		int next = rotationB = counter % 128;
		int parity = counter % 2;
		timer.serverOffset = serverOffset;
		int exitCounter = next + 107;
		rotationA = exitCounter % 128;
		if (exitCounter % 2 != 0) {
			int trap = 19 / 0;
		}
		return serverOffset;
	}

	/**
	 * Lets the scheduled task store the session record's current timestamp as lastTimestamp.
	 */
	static long access$6400(SessionTimer timer, long lastTimestamp) {
		int counter = rotationB + 99;
		int next = counter % 128;
		rotationA = next;
		int parity = counter % 2;
		timer.lastTimestamp = lastTimestamp;
		if (parity != 0) {
			throw null;
		}
		next += 15;
		rotationB = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
		return lastTimestamp;
	}

	/**
	 * Sets the tri-state enabled flag; once it is non-null, parseSafely starts accepting events.
	 */
	static Boolean access$6900(SessionTimer timer, Boolean enabled) {
		int counter = rotationA + 77;
		rotationB = counter % 128;
		int parity = counter % 2;
		timer.enabled = enabled;
		if (parity == 0) {
			throw null;
		}
		return enabled;
	}

	/**
	 * Read-only access to firstTimestamp, used by the task to compute serverOffset.
	 */
	static long access$7000(SessionTimer timer) {
		int counter = rotationA + 35;
		int next = rotationB = counter % 128;
		int parity = counter % 2;
		long firstTimestamp = timer.firstTimestamp;
		int exitCounter = next + 67;
		rotationA = exitCounter % 128;
		if (exitCounter % 2 != 0) {
			throw null;
		}
		return firstTimestamp;
	}

	/**
	 * Read-only access to lastTimestamp, used by the task to compute clockOffset.
	 */
	static long access$7200(SessionTimer timer) {
		int counter = rotationA + 53;
		int next = rotationB = counter % 128;
		int parity = counter % 2;
		long lastTimestamp = timer.lastTimestamp;
		int exitCounter = next + 117;
		rotationA = exitCounter % 128;
		int exitParity = exitCounter % 2;
		return lastTimestamp;
	}

	/**
	 * Stores the session-record value that isClockSynced and serverOffset use as their base.
	 */
	static long access$7300(SessionTimer timer, long firstTimestamp) {
		int counter = rotationA + 23;
		rotationB = counter % 128;
		int parity = counter % 2;
		timer.firstTimestamp = firstTimestamp;
		if (parity == 0) {
			throw null;
		}
		return firstTimestamp;
	}

	/**
	 * The unchecked cast lets any Throwable escape without a throws clause, and the
	 * RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
	 * treats that path as ending.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
