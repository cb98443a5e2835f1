/*
 * Turns a drawn pattern into a digit string; null and an empty pattern both give the empty string.
 */
package com.quatetix.lock.myview;

import java.util.List;

/**
 * A pattern as text: one digit per cell in drawing order, the cell's row * 3 + column.
 */
public class LockPatternUtils {
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            // Row 1, column 2 gives '0' + 5 = '5'; a Z through the top row, the centre and the
            // bottom row gives "0124678".
            sb.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
        }
        return sb.toString();
    }
}
