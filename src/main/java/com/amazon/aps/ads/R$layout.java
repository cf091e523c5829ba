/*
 * Holds two int constants, layoutId01 and layoutId02, set once at class load.
 */
package com.amazon.aps.ads;

public final class R$layout {
    public static final int layoutId01;
    public static final int layoutId02;

    static {
        layoutId01 = 2131558557;
        layoutId02 = 2131558672;
    }
}
