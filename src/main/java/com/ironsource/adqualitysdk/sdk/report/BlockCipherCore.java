/*
 * Encrypts or decrypts one 64-bit block with a Feistel network driven by caller-supplied round
 * keys and four lookup tables, writing the two result halves into the caller's out array.
 */
package com.ironsource.adqualitysdk.sdk.report;

public final class BlockCipherCore {
    /**
     * Swaps mirrored ends in place; the middle element of an odd-length array stays put, and
     * arrays of length 0 or 1 are left as they are.
     */
    private static void reverseArray(int[] values) {
        for (int index = 0; index < values.length / 2; index++) {
            int swap = values[index];
            values[index] = values[values.length - index - 1];
            values[values.length - index - 1] = swap;
        }
    }

    // Runs the Feistel rounds over a 64-bit block held as two ints; the round keys are reversed when not encrypting.
    public static void processBlock(int left, int right, boolean encrypt, int rounds, int[] roundKeys, int[][] sBoxes, int[] out) {
        // Decryption reuses the same loop by running the keys backwards; the caller's array is
        // mutated here and restored only after the rounds, so anyone else reading it meanwhile
        // sees it reversed.
        if (!encrypt) {
            reverseArray(roundKeys);
        }
        int round = 0;
        while (round < rounds) {
            int mixed = left ^ roundKeys[round];
            int partial = sBoxes[0][mixed >>> 24] + sBoxes[1][mixed >>> 16 & 0xff];
            // Because + binds tighter than ^, this is right ^ ((S2 ^ partial) + S3); each table
            // index is one byte of mixed, so every table needs 256 entries.
            left = right ^ (sBoxes[2][mixed >>> 8 & 0xff] ^ partial) + sBoxes[3][mixed & 0xff];
            round++;
            right = mixed;
        }
        // The last round leaves the halves swapped, so left feeds out[1]; with 18 keys and 16
        // rounds, the rounds use keys 0 to 15 and this whitening uses 16 and 17.
        int outRight = left ^ roundKeys[roundKeys.length - 2];
        int outLeft = right ^ roundKeys[roundKeys.length - 1];
        if (!encrypt) {
            reverseArray(roundKeys);
        }
        out[0] = outLeft;
        out[1] = outRight;
    }
}
