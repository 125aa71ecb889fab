package com.brivevio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * The last two digits of the year: 2027 gives "27".
     */
    public static String formatYear2(Date date) {
        return new SimpleDateFormat("yy").format(date);
    }
}
