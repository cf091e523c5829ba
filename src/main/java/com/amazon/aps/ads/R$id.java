/*
 * Holds two int constants, viewId01 and viewId02, set once at class load.
 */
package com.amazon.aps.ads;

public final class R$id {
    public static final int viewId01;
    public static final int viewId02;

    static {
        viewId01 = 2131362519;
        viewId02 = 2131362749;
    }
}
