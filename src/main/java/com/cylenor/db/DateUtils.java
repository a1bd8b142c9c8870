/*
 * Formats epoch-millisecond strings as local date and time; for example, "0" in a UTC zone gives
 * "1970-01-01 00:00".
 */
package com.cylenor.db;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** Milliseconds since the epoch, as text, to "yyyy-MM-dd HH:mm" in the device's zone. */
    public static String timestampToDate(String millis) {
        // Surrounding spaces are trimmed. Null input throws NullPointerException and non-numeric
        // text throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(millis.trim())));
    }
}
