// Part of the stand-in API server: how amounts and times are written in the answers.
package com.obtalix.katims.stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

final class Formats {
    static String money(double v) { return String.format("%.2f", v); }

    static double cents(double v) { return Math.round(v * 100) / 100.0; }

    static String time(long ms, String pattern) { return new SimpleDateFormat(pattern).format(new Date(ms)); }

    static String day(long ms) { return time(ms, "yyyy-MM-dd"); }

    static String minute(long ms) { return time(ms, "yyyy-MM-dd HH:mm"); }

    /** An amount as sent: a positive number with at most two decimals, else the refusal. */
    static double amount(String text, String refusal) {
        try {
            double v = Double.parseDouble(text.trim());
            if (v > 0 && v == cents(v)) return v;
        } catch (NumberFormatException e) { /* refused below */ }
        throw new StubServer.Refusal(refusal);
    }

    private Formats() {}
}
