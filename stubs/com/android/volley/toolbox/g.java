package com.android.volley.toolbox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for Volley's HttpHeaderParser (obfuscated as toolbox.g): a(String) parseDateAsEpoch,
 * a(Map) parseCharset.
 */
public class g {

    /** An RFC 1123 date in milliseconds since the epoch, 0 if it cannot be read. */
    public static long a(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The charset named in the Content-Type header, ISO-8859-1 if none. */
    public static String a(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].equals("charset")) {
                    return pair[1];
                }
            }
        }
        return "ISO-8859-1";
    }
}
