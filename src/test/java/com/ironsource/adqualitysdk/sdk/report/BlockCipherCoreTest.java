/*
 * Checks BlockCipherCore.processBlock as a round trip: it encrypts one two-word block, decrypts
 * the result with the same round keys and tables, and expects the plain block back with the key
 * array unchanged.
 */
package com.ironsource.adqualitysdk.sdk.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;
import java.util.Random;

public class BlockCipherCoreTest {
    @Test
    public void decryptingTheEncryptedBlockGivesItBackAndKeepsTheKeyOrder() {
        // A fixed seed makes the keys, the tables and so the cipher text the same on every run.
        final Random random = new Random(7);
        final int rounds = 16;
        // The test supplies rounds + 2 round keys, 18 here, and four tables of 256 entries.
        final int[] roundKeys = random.ints(rounds + 2).toArray();
        final int[][] sBoxes = new int[4][];
        for (int i = 0; i < sBoxes.length; i++)
            sBoxes[i] = random.ints(256).toArray();
        final int[] keysBefore = roundKeys.clone();
        final int[] plain = {0x01234567, 0x89abcdef};

        final int[] cipher = new int[2];
        BlockCipherCore.processBlock(plain[0], plain[1], true, rounds, roundKeys, sBoxes, cipher);
        final int[] back = new int[2];
        BlockCipherCore.processBlock(cipher[0], cipher[1], false, rounds, roundKeys, sBoxes, back);

        assertFalse(Arrays.equals(plain, cipher));
        assertArrayEquals(plain, back);
        assertArrayEquals(keysBefore, roundKeys);
    }
}
