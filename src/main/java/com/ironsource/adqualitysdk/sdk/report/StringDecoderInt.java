/*
 * A BinaryOperator whose symbol is rebuilt at run time rather than stored as text. getSymbol
 * computes a length, rotation and offset from platform calls and passes them to decode. decode
 * shifts each input char by the offset, transforms it through a reflectively loaded method, then
 * optionally rotates and reverses the whole array. Static counters are rolled modulo 128 on each
 * call.
 */
package com.ironsource.adqualitysdk.sdk.report;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringDecoderInt extends BinaryOperator {
    /**
     * Passed as the second argument to the reflective r method for every character.
     */
    private static int decodeKey = 287397535;
    private static int sequence;
    private static int step = 1;
    private static int decodeSequence;
    private static int decodeStep = 1;

    public StringDecoderInt(Expression left, Expression right, OperatorToken token) {
        super(left, right, token);
    }

    // Decodes an obfuscated string and stores the result in result[0].
    private static void decode(int length, int rotation, boolean reverse, int offset, String encoded, Object[] result) {
        try {
            // A null encoded string leaves input null, so the first read of input fails unless
            // length is 0.
            char[] input = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            CharDecodeState state = new CharDecodeState();
            char[] output = new char[length];
            state.index = 0;
            Throwable error;
            // state.index is not incremented anywhere in this method; the loop only advances
            // because the reflective s call is given the state.
            outer: while (true) {
                int index = state.index;
                if (index >= length) {
                    // Left-rotates by shift: for length 5 and rotation 2, "abcde" becomes "cdeab".
                    // A rotation larger than length makes the copy length negative and arraycopy
                    // throws.
                    if (rotation > 0) {
                        int next = decodeSequence + 79;
                        decodeStep = next % 128;
                        int parity = next % 2;
                        state.shift = rotation;
                        char[] copy = new char[length];
                        System.arraycopy(output, 0, copy, 0, length);
                        int shift = state.shift;
                        System.arraycopy(copy, 0, output, length - shift, shift);
                        int shiftAgain = state.shift;
                        System.arraycopy(copy, shiftAgain, output, 0, length - shiftAgain);
                    }
                    // Builds a reversed copy; as in the main loop, position advances only through
                    // the s call.
                    if (reverse) {
                        int next = decodeSequence + 21;
                        decodeStep = next % 128;
                        int parity = next % 2;
                        char[] reversed = new char[length];
                        state.index = 0;
                        while (true) {
                            int position = state.index;
                            if (position >= length) {
                                output = reversed;
                                break;
                            }
                            reversed[position] = output[length - position - 1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                // Methods are looked up once and cached in the shared
                                // ReflectionCache map by integer key; both call sites of s use the
                                // same key, so whichever runs first fills the entry.
                                Map map = ReflectionCache.methods;
                                Object method = map.get(-1658588331);
                                if (method == null) {
                                    method = ((Class) ReflectionCache.loadClass(ViewConfiguration.getLongPressTimeout() >> 16,
                                            (char) (TextUtils.indexOf("", '0') + 1),
                                            41 - Gravity.getAbsoluteGravity(0, 0)))
                                            .getMethod("s", Object.class, Object.class);
                                    map.put(-1658588331, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                error = e1;
                                break outer;
                            }
                        }
                    }
                    result[0] = new String(output);
                    return;
                }
                // Each char is first shifted by offset, and the raw input char is kept in
                // state.current.
                char c = output[index] = (char) (offset + (state.current = input[index]));
                int key = StringDecoderInt.decodeKey;
                Map map;
                char charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) c;
                    map = ReflectionCache.methods;
                    Object method = map.get(-730692012);
                    if (method == null) {
                        Class decoderClass = (Class) ReflectionCache.loadClass(Gravity.getAbsoluteGravity(0, 0),
                                (char) (ViewConfiguration.getScrollBarSize() >> 8), 41 - Color.argb(0, 0, 0, 0));
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = decoderClass.getMethod("r", parameterTypes);
                        map.put(-730692012, method);
                    }
                    // r takes the shifted char and decodeKey as ints and returns the decoded
                    // Character.
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e1) {
                    error = e1;
                    break;
                }
                // The reflective result overwrites the shifted value written above.
                output[index] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = map.get(-1658588331);
                    if (method == null) {
                        int defaultSize = View.getDefaultSize(0, 0);
                        char trimmedLength = (char) TextUtils.getTrimmedLength("");
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        method = ((Class) ReflectionCache.loadClass(defaultSize, trimmedLength,
                                (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 40))
                                .getMethod("s", Object.class, Object.class);
                        map.put(-1658588331, method);
                    }
                    ((Method) method).invoke(null, args);
                    continue;
                } catch (Throwable e1) {
                    error = e1;
                }
                break;
            }
            // Reflection wraps failures in InvocationTargetException, so the cause is rethrown
            // when present to surface the real error.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    final boolean isApplicable(int count) {
        int current = StringDecoderInt.step;
        int next = current + 89;
        sequence = next % 128;
        int parity = next % 2;
        if (count > 0) {
            current += 7;
            sequence = current % 128;
            return current % 2 == 0;
        }
        return false;
    }

    @Override
    public final String getSymbol() {
        int next = sequence + 45;
        step = next % 128;
        int parity = next % 2;
        // Since combineMeasuredStates(0, 0) is 0, length is 1, matching the single encoded char.
        int length = 1 - View.combineMeasuredStates(0, 0);
        int rotation = 1 - (ViewConfiguration.getEdgeSlop() >> 16);
        float pointLength = PointF.length(0.0F, 0.0F);
        // PointF.length(0, 0) is 0, so offset is 240.
        int offset = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 240;
        Object[] result;
        Object[] output = result = new Object[1];
        decode(length, rotation, true, offset, "\0", result);
        // Interning makes repeated calls return the same String instance.
        String symbol = ((String) output[0]).intern();
        int after = sequence + 113;
        step = after % 128;
        int afterParity = after % 2;
        return symbol;
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked or not, leaves without being
     * declared; the RuntimeException return type only lets callers write throw rethrow$(...), and
     * the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
