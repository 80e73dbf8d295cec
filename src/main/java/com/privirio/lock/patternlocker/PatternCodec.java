/*
 * Converts a lock pattern, which is a list of grid cells, to and from one byte per cell, and turns
 * those bytes into a Base64 string or a SHA-1 digest. Each cell's byte is its row-major index, row
 * times grid size plus column, so encoding and decoding must use the same grid size.
 */
package com.privirio.lock.patternlocker;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PatternCodec {
    public static List<PatternView.PatternCell> toPatternList(byte[] bytes, int gridSize) {
        List<PatternView.PatternCell> result = new ArrayList<PatternView.PatternCell>();
        for (byte b : bytes) {
            // Inverse of the row-major index: with gridSize 3, byte 7 gives row 7/3=2 and column
            // 7%3=1.
            result.add(PatternView.PatternCell.of(b / gridSize, b % gridSize));
        }
        return result;
    }

    /**
     * NO_WRAP keeps the text on a single line.
     */
    private static String encodeBase64(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    public static byte[] toPatternBytes(List<PatternView.PatternCell> checkInCells, int gridSize) {
        final int size = checkInCells.size();
        byte[] result = new byte[size];
        for (int i = 0; i < size; i++) {
            final PatternView.PatternCell cell = checkInCells.get(i);
            // Example: on a 3-wide grid, cell (2,1) becomes 2*3+1=7.
            result[i] = (byte) (cell.getRow() * gridSize + cell.getColumn());
        }
        return result;
    }

    public static byte[] patternHash(List<PatternView.PatternCell> cells, int gridSize) {
        return sha1(toPatternBytes(cells, gridSize));
    }

    public static String patternHashString(List<PatternView.PatternCell> cells) {
        // Fixes the grid size at 3, so the result only matches patterns encoded from a 3x3 grid.
        return patternHashBase64(cells, 3);
    }

    public static String patternHashBase64(List<PatternView.PatternCell> cells, int gridSize) {
        return encodeBase64(patternHash(cells, gridSize));
    }

    public static String patternToBase64(List<PatternView.PatternCell> cells, int gridSize) {
        return encodeBase64(toPatternBytes(cells, gridSize));
    }

    private static byte[] sha1(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // Wrapped as unchecked so callers need not handle it.
            throw new RuntimeException(e);
        }
    }

    private static byte[] decodeBase64(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    public static List<PatternView.PatternCell> patternFromBase64(String patternBase64, int gridSize) {
        return toPatternList(decodeBase64(patternBase64), gridSize);
    }
}
