/*
 * Formats a number with a DecimalFormat pattern. For example, 3.14159 with "0.0" gives "3.1".
 */
package com.sydera.gimeiwallper.byl_util;

import java.text.DecimalFormat;

public class MathUtil {

    //按格式（如 "0.0"）格式化数字
    public static String formatNumber(double value, String pattern) {
        return new DecimalFormat(pattern).format(value);
    }
}
