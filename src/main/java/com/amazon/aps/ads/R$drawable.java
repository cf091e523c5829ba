/*
 * Holds one int constant, drawableId, set once when the class loads.
 */
package com.amazon.aps.ads;

public final class R$drawable {
    public static final int drawableId;

    static {
        drawableId = 2131231489;
    }
}
