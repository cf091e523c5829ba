/*
 * Wraps one object so report code can read it as a number, a boolean or a display string, and
 * carries three flags (inverted, locked, sealed) that chained setters turn on. Every method also
 * steps the static counters counter and phase modulo 128, so this bookkeeping is shared by all
 * instances and all threads. Reading the value and setting the inverted flag both go through
 * dispatch, which picks its branch from the selector and mask it is given. For string values,
 * toString asks decode for a one-character prefix and suffix; decode loads its round function and
 * its state-advance function by reflection from ReflectionCache and caches them there.
 */
package com.ironsource.adqualitysdk.sdk.report;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class ValueWrapper {

    /**
     * Round-key characters that decode mixes into its two half-rounds: key0 and key1 for the
     * left-driven step, key2 and key3 for the right-driven step.
     */
    private static char key2 = '\uf80f';
    private static char key3 = '\u6b58';
    private static char key0 = '\u0ca9';
    private static char key1 = '\ud281';
    /**
     * Shared step counters that most instance methods read and overwrite modulo 128; they are
     * static, so calls on any wrapper change them for every other wrapper.
     */
    private static int counter;
    private static int phase = 1;
    /**
     * Counterpart counters used only by decode; decodeCounter is rewritten modulo 128 at entry,
     * for each block and in each round.
     */
    private static int decodeCounter;
    private static int decodePhase = 1;

    /**
     * Set only through setInverted, which goes through dispatch and assignInverted, and read back
     * by getInverted; it is the only flag that can be cleared again.
     */
    private boolean inverted;
    /**
     * locked and sealed start false, and lock and seal only ever set them to true.
     */
    private boolean locked;
    private boolean sealed;

    /**
     * Assigned only in the constructor; any type or null is accepted, and the accessors below
     * decide how each type is read.
     */
    private Object value;

    public ValueWrapper(Object val) {
        value = val;
    }

    /*
     * Decodes an encoded string two characters at a time over 16 rounds; the round
     * function and the state update are resolved by reflection and cached.
     */
    private static void decode(String encoded, int length, Object[] result) {
        try {
            int entryStep = decodePhase + 43;
            decodeCounter = entryStep % 128;
            if (entryStep % 2 != 0) {
                throw null;
            }
            char[] source = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            CipherState state = new CipherState();
            char[] output = new char[source.length];
            state.index = 0;
            char[] block = new char[2];
            // Each pass of this labelled loop turns the two characters at state.index into two
            // output characters; it ends only when state.index reaches the input length.
            blocks: while (true) {
                int position = state.index;
                if (position >= source.length) {
                    break;
                }
                block[0] = source[position];
                position++;
                // Reads one character past position, so the encoded input must have an even
                // length.
                block[1] = source[position];
                int blockStep = decodePhase + 97;
                decodeCounter = blockStep % 128;
                int blockParity = blockStep % 2;
                // The running sum starts at 58224 and drops by 40503 after each of the 16 rounds,
                // so every round mixes in a different value.
                int sum = 58224;
                int round = 0;
                Throwable failure;
                while (true) {
                    if (round < 16) {
                        int roundStep = decodePhase + 27;
                        decodeCounter = roundStep % 128;
                        int roundParity = roundStep % 2;
                        char right = block[1];
                        char left = block[0];
                        // Java binds + tighter than ^, so this is (left + sum) XOR ((left << 4) +
                        // low 16 bits of key0 XOR the long constant).
                        int leftMix = left + sum ^ (left << 4) + (char) (int) (key0 ^ 0x77233348d27aa80cL);
                        int leftShift = left >>> 5;
                        char firstKey = key1;
                        Map methodCache;
                        char newRight;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) firstKey;
                            args[2] = leftShift;
                            args[1] = leftMix;
                            args[0] = (int) right;
                            methodCache = ReflectionCache.methods;
                            // Both half-rounds use the same cache key, so the method resolved here
                            // is found in the cache by the second half-round and by every later
                            // round.
                            Object method = methodCache.get(-952725446);
                            if (method == null) {
                                // For these zero arguments the platform calls give constants:
                                // lastIndexOf on an empty string returns -1, so classIndex is 0;
                                // the gravity is 0; and the packed child position has its top bit
                                // set, so the third argument is 40 - (-1) = 41.
                                int classIndex = -1 - TextUtils.lastIndexOf("", '0');
                                char classKey = (char) Gravity.getAbsoluteGravity(0, 0);
                                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                Class cipherClass = (Class) ReflectionCache.resolveClass(classIndex, classKey,
                                        40 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1));
                                Class[] parameterTypes = new Class[4];
                                Class<Integer> intType = int.class;
                                parameterTypes[0] = intType;
                                parameterTypes[1] = intType;
                                parameterTypes[2] = intType;
                                parameterTypes[3] = intType;
                                method = cipherClass.getMethod("x", parameterTypes);
                                methodCache.put(-952725446, method);
                            }
                            // The reflected method returns a boxed Character, which becomes the
                            // new right half.
                            newRight = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable caught) {
                            // Any reflection or invocation error ends the round loop with failure
                            // set; it is rethrown after the loop.
                            failure = caught;
                            break;
                        }
                        block[1] = newRight;
                        char currentLeft = block[0];
                        // Same mixing as the left half-round, but driven by the freshly computed
                        // right half and keyed with key2 and key3.
                        int rightMix = newRight + sum ^ (newRight << 4) + (char) (int) (key2 ^ 0x77233348d27aa80cL);
                        int rightShift = newRight >>> 5;
                        char secondKey = key3;
                        char newLeft;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) secondKey;
                            args[2] = rightShift;
                            args[1] = rightMix;
                            args[0] = (int) currentLeft;
                            Object method = methodCache.get(-952725446);
                            if (method == null) {
                                Class cipherClass = (Class) ReflectionCache.resolveClass(View.combineMeasuredStates(0, 0),
                                        (char) (ViewConfiguration.getJumpTapTimeout() >> 16), Color.alpha(0) + 41);
                                Class[] parameterTypes = new Class[4];
                                Class<Integer> intType = int.class;
                                parameterTypes[0] = intType;
                                parameterTypes[1] = intType;
                                parameterTypes[2] = intType;
                                parameterTypes[3] = intType;
                                method = cipherClass.getMethod("x", parameterTypes);
                                methodCache.put(-952725446, method);
                            }
                            newLeft = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable caught) {
                            failure = caught;
                            break;
                        }
                        block[0] = newLeft;
                        sum -= 40503;
                        round++;
                        continue;
                    }
                    // After the 16 rounds, the two transformed characters go to the same positions
                    // they were read from.
                    int outputPosition = state.index;
                    output[outputPosition] = block[0];
                    output[outputPosition + 1] = block[1];
                    try {
                        Object[] args = new Object[2];
                        // The same CipherState is passed as both arguments; because the outer loop
                        // stops only on state.index, this call must move the index forward for the
                        // loop to finish.
                        args[1] = state;
                        args[0] = state;
                        Map methodCache = ReflectionCache.methods;
                        Object method = methodCache.get(-1234941609);
                        if (method == null) {
                            float complexValue = TypedValue.complexToFloat(0);
                            float pointLength = PointF.length(0.0F, 0.0F);
                            method = ((Class) ReflectionCache.resolveClass(complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1,
                                    (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                                    41 - (android.os.Process.myTid() >> 22))).getMethod("u", Object.class, Object.class);
                            methodCache.put(-1234941609, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue blocks;
                    } catch (Throwable caught) {
                        failure = caught;
                    }
                    break;
                }
                // Reflection wraps errors from the invoked method in an InvocationTargetException,
                // so the underlying cause is thrown when there is one.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            // Only the first length characters of the transformed array become the result, so
            // length must not exceed the input length.
            result[0] = new String(output, 0, length);
        } catch (Throwable thrown) {
            // sneakyThrow lets checked throwables leave decode, which declares none, without
            // wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Takes the target wrapper from args[0] and the new flag from args[1], which must be a
     * non-null Boolean because it is unboxed; it returns the same wrapper so setInverted can
     * chain.
     */
    private static Object assignInverted(Object[] args) {
        ValueWrapper wrapper = (ValueWrapper) args[0];
        boolean inverted = (Boolean) args[1];
        int step = counter + 63;
        int next = step % 128;
        phase = next;
        if (step % 2 == 0) {
            wrapper.inverted = inverted;
            throw null;
        }
        wrapper.inverted = inverted;
        next += 7;
        counter = next % 128;
        if (next % 2 != 0) {
            int trap = 86 / 0;
        }
        return wrapper;
    }

    /*
     * Returns the wrapped value, or stores args[1] as the inverted flag when the
     * three numbers select that branch.
     */
    public static Object dispatch(Object[] args, int selector, int mask, int hash) {
        // Checked bit by bit over all eight input combinations, the weighted sum below always
        // equals selector + mask and does not depend on hash, so the else branch runs only when
        // selector + mask == 1.
        int notSelector = ~selector;
        int notHash = ~hash;
        int common = ~(notSelector | mask);
        Object result;
        if (selector * 398 + mask * -396 + (~(notHash | mask) | (~(notSelector | notHash) | common)) * -397
                + common * -397 + (~(selector | ~mask) | (hash | common)) * 397
                != 1) {
            // Read branch: args needs only the wrapper, and the stored value is returned
            // unchanged.
            ValueWrapper wrapper = (ValueWrapper) args[0];
            int currentPhase = phase;
            int step = currentPhase + 125;
            counter = step % 128;
            int parity = step % 2;
            result = wrapper.value;
            int nextStep = currentPhase + 63;
            counter = nextStep % 128;
            int nextParity = nextStep % 2;
        } else {
            result = assignInverted(args);
        }
        return result;
    }

    @Override
    public String toString() {
        int step = phase + 93;
        counter = step % 128;
        int parity = step % 2;
        if (value instanceof String) {
            StringBuilder builder = new StringBuilder();
            // getDeadChar(0, 0) yields 0 here, so prefixLength is 1 and decode returns one
            // character of the two-character input.
            int prefixLength = 1 - KeyEvent.getDeadChar(0, 0);
            Object[] prefix = new Object[1];
            decode("\u8844\ucffb", prefixLength, prefix);
            StringBuilder withValue = builder.append(((String) prefix[0]).intern()).append(value);
            int suffixLength = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 1;
            Object[] suffix = new Object[1];
            // Prefix and suffix are decoded from the same input with the same length, so the value
            // is wrapped by the same character on both sides.
            decode("\u8844\ucffb", suffixLength, suffix);
            String text = withValue.append(((String) suffix[0]).intern()).toString();
            int nextStep = phase + 87;
            counter = nextStep % 128;
            if (nextStep % 2 != 0) {
                throw null;
            }
            return text;
        }
        // Non-string values, null included, go through StringBuilder.append, so null prints as
        // "null".
        return new StringBuilder().append(value).toString();
    }

    /**
     * Marks the wrapper and returns this, so calls can be chained; no method turns the flag off.
     */
    public ValueWrapper seal() {
        int step = counter + 41;
        int next = phase = step % 128;
        int parity = step % 2;
        this.sealed = true;
        int nextStep = next + 117;
        counter = nextStep % 128;
        int nextParity = nextStep % 2;
        return this;
    }

    public boolean isSealed() {
        int step = counter + 125;
        int next = step % 128;
        phase = next;
        if (step % 2 == 0) {
            throw null;
        }
        boolean result = sealed;
        next += 29;
        counter = next % 128;
        int parity = next % 2;
        return result;
    }

    /**
     * Same chaining pattern as seal, for the locked flag.
     */
    public ValueWrapper lock() {
        int currentPhase = phase;
        int step = currentPhase + 115;
        counter = step % 128;
        int parity = step % 2;
        this.locked = true;
        int nextStep = currentPhase + 93;
        counter = nextStep % 128;
        int nextParity = nextStep % 2;
        return this;
    }

    /**
     * Only Integer, Long and Double are returned as numbers; every other type, including Float,
     * Short and String, gives null.
     */
    public Number getNumber() {
        if (value instanceof Integer) {
            int step = counter + 121;
            int next = phase = step % 128;
            int parity = step % 2;
            Integer number = (Integer) value;
            int nextStep = next + 57;
            counter = nextStep % 128;
            int nextParity = nextStep % 2;
            return number;
        }
        if (value instanceof Long) return (Long) value;
        if (value instanceof Double) return (Double) value;
        return null;
    }

    /**
     * Passes selector -1102896907 and mask 1102896907, whose sum is 0, so dispatch takes the read
     * branch and returns the wrapped value; the identity hash is passed but does not change the
     * branch.
     */
    public Object dispatchIdentity() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return dispatch(new Object[]{this}, -1102896907, 1102896907,
                ((Integer) System.class.getMethod("identityHashCode", Object.class).invoke(null, this)).intValue());
    }

    public boolean getInverted() {
        int step = phase + 1;
        int next = counter = step % 128;
        int parity = step % 2;
        boolean result = inverted;
        int nextStep = next + 33;
        phase = nextStep % 128;
        if (nextStep % 2 == 0) {
            int trap = 23 / 0;
        }
        return result;
    }

    public boolean isLocked() {
        int step = counter + 71;
        phase = step % 128;
        boolean result;
        if (step % 2 == 0) {
            result = locked;
            int trap = 76 / 0;
        } else {
            result = locked;
        }
        return result;
    }

    /**
     * Passes selector -621535042 and mask 621535043, whose sum is 1, so dispatch calls
     * assignInverted and the cast back to ValueWrapper matches the wrapper it returns.
     */
    public ValueWrapper setInverted(boolean b) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return (ValueWrapper) dispatch(new Object[]{this, Boolean.valueOf(b)}, -621535042, 621535043,
                ((Integer) System.class.getMethod("identityHashCode", Object.class).invoke(null, this)).intValue());
    }

    /**
     * Truthiness rules: null is false, Boolean is itself, numbers are true when non-zero, strings
     * are true when non-empty, and any other object is true.
     */
    public boolean asBoolean() {
        if (value == null) return false;
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Integer) return ((Integer) value != 0);
        if (value instanceof Long) return ((Long) value != 0);
        if (value instanceof Double) {
            // Unboxed comparison, so -0.0 counts as zero and gives false, while NaN is never equal
            // to 0.0 and gives true.
            if ((Double) value != 0.0) {
                int step = phase + 121;
                counter = step % 128;
                int parity = step % 2;
                return true;
            }
            return false;
        }
        if (value instanceof String) {
            int step = counter + 119;
            phase = step % 128;
            int parity = step % 2;
            if (!TextUtils.isEmpty((String) value)) {
                int nextStep = phase + 69;
                counter = nextStep % 128;
                if (nextStep % 2 != 0) {
                    throw null;
                }
                return true;
            }
            return false;
        }
        int step = counter + 59;
        phase = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return true;
    }

    /**
     * The unchecked cast to T is erased at run time, so the original throwable is rethrown as it
     * is, and callers write throw sneakyThrow(...) to satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
