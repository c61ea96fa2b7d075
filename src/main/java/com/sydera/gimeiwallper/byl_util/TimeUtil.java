/*
 * Converts milliseconds to whole seconds as text, truncating: 1999 gives "1".
 */
package com.sydera.gimeiwallper.byl_util;

public class TimeUtil {

    public static String getTimestamp(long time) {
        return String.valueOf(time/1000);
    }

}
