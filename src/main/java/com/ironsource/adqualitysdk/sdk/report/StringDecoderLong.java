/*
 * A BinaryOperator whose symbol is decoded at run time from a fixed char string. getSymbol picks a
 * variant from an ImageFormat call and passes it to decode. decode prepares a char array from a
 * derived key, the input and the variant, uses its first four chars as a repeating mask, and
 * passes each later char through a reflectively loaded method. Only the chars after the first four
 * form the result.
 */
package com.ironsource.adqualitysdk.sdk.report;

import android.graphics.ImageFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringDecoderLong extends BinaryOperator {
    /**
     * Used both to derive the key given to prepare and as the third argument to the reflective p
     * method.
     */
    private static long decodeKey = 4473807744205974448L;
    private static int sequence;
    private static int step = 1;
    private static int decodeSequence;
    private static int decodeStep = 1;

    public StringDecoderLong(Expression left, Expression right, OperatorToken token) {
        super(left, right, token);
    }

    // Decodes an obfuscated string and stores the result in result[0].
    private static void decode(String encoded, int variant, Object[] result) {
        try {
            int next = decodeStep + 109;
            decodeSequence = next % 128;
            int parity = next % 2;
            Object chars;
            if (encoded != null) {
                chars = encoded.toCharArray();
                int nextStep = decodeStep + 23;
                decodeSequence = nextStep % 128;
                int nextParity = nextStep % 2;
            } else {
                chars = encoded;
            }
            char[] input = (char[]) chars;
            LongDecodeState state = new LongDecodeState();
            // The first four chars of the prepared array are never overwritten, since the loop
            // starts at index 4, so they stay usable as the mask.
            char[] output = LongDecodeState.prepare(StringDecoderLong.decodeKey ^ 0x98c59936b5d190bfL, input, variant);
            // state.index is not incremented in this method; the loop advances only through the
            // reflective q call.
            state.index = 4;
            while (true) {
                int index = state.index;
                if (index >= output.length) {
                    break;
                }
                int loopStep = decodeStep + 73;
                decodeSequence = loopStep % 128;
                int loopParity = loopStep % 2;
                // Example: index 6 gives position 2 and XORs output[6] with output[2].
                int position = state.position = index - 4;
                long value = output[index] ^ output[index % 4];
                long longPosition = position;
                long key = StringDecoderLong.decodeKey;
                Throwable error;
                failed: {
                    Map map;
                    char charValue;
                    try {
                        Object[] args = new Object[3];
                        // p receives the masked char value, its position in the result and
                        // decodeKey, all as longs.
                        args[2] = key;
                        args[1] = longPosition;
                        args[0] = value;
                        map = ReflectionCache.methods;
                        Object method = map.get(983860882);
                        if (method == null) {
                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class decoderClass = (Class) ReflectionCache.loadClass((packedPositionForChild < 0L ? -1
                                    : packedPositionForChild == 0L ? 0 : 1) + 1,
                                    (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                                    40 - android.os.Process.getGidForName(""));
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            method = decoderClass.getMethod("p", parameterTypes);
                            map.put(983860882, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e1) {
                        error = e1;
                        break failed;
                    }
                    // Overwriting in place is fine because only indices below 4 are read as mask.
                    output[index] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = map.get(-2082235053);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(KeyEvent.keyCodeFromString(""),
                                    (char) (KeyEvent.getMaxKeyCode() >> 16),
                                    41 - (ViewConfiguration.getScrollDefaultDelay() >> 16)))
                                    .getMethod("q", Object.class, Object.class);
                            map.put(-2082235053, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable e1) {
                        error = e1;
                    }
                }
                // Reflection wraps failures in InvocationTargetException, so the cause is rethrown
                // when present.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // Drops the four mask chars; prepare must return at least four chars, or the negative
            // count makes the String constructor throw.
            result[0] = new String(output, 4, output.length - 4);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    final boolean isApplicable(int count) {
        int next = sequence + 11;
        int wrapped = next % 128;
        step = wrapped;
        if (next % 2 == 0) {
            int trap = 69 / 0;
            if (count <= 0) {
                return true;
            }
        } else if (count <= 0) {
            return true;
        }
        wrapped += 93;
        sequence = wrapped % 128;
        if (wrapped % 2 != 0) {
            int trap = 50 / 0;
        }
        return false;
    }

    @Override
    public final String getSymbol() {
        int next = sequence + 15;
        step = next % 128;
        Object decoded;
        // Both branches decode the same string and differ only in the format passed to
        // getBitsPerPixel when computing variant.
        if (next % 2 == 0) {
            int variant = -ImageFormat.getBitsPerPixel(1);
            Object[] result = new Object[1];
            decode("\u4aea\ud44a\u4752\uf753\u4ad6\uaf78", variant, result);
            decoded = result[0];
        } else {
            int variant = -ImageFormat.getBitsPerPixel(0);
            Object[] result = new Object[1];
            decode("\u4aea\ud44a\u4752\uf753\u4ad6\uaf78", variant, result);
            decoded = result[0];
        }
        return ((String) decoded).intern();
    }

    /**
     * The unchecked cast to T is erased, so any Throwable leaves without being declared; the
     * return type only lets callers write throw rethrow$(...), and the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
