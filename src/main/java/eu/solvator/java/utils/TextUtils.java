package eu.solvator.java.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text parsing and formatting helpers.
 */
public final class TextUtils {

    private TextUtils() {
    }

    public static String getStackTraceString(Throwable tr) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        tr.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    /**
     * Parses a number, also one in a price text such as "$1.23" (the callers pass item prices);
     * null or text without a number gives 0.
     */
    public static double parseDouble(String text) {
        if (text == null) return 0;
        try {
            return Double.parseDouble(text.replaceAll("[^\\d.-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Parses a price text such as "$1,234.50" by keeping only digits and dots; a price without a
     * readable number gives 0.
     */
    public static double parsePrice(String priceText) {
        if (priceText == null) return 0;
        return parseDouble(priceText.replaceAll("[^\\d.]", ""));
    }

    /**
     * Returns the text between the first open and the next close after it, or null when either is
     * missing.
     */
    public static String substringBetween(String s, String open, String close) {
        if (s == null || open == null || close == null) return null;
        int start = s.indexOf(open);
        if (start == -1) return null;
        int end = s.indexOf(close, start + open.length());
        if (end == -1) return null;
        return s.substring(start + open.length(), end);
    }
}
