package com.welvavan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as the app stamps them. */
public class DateUtil {
    private DateUtil() {
    }

    /** This hour, as "yyyyMMddHH": answers stamped with it count as fresh until the hour ends. */
    public static String getNowHour() {
        return new SimpleDateFormat("yyyyMMddHH", Locale.CHINA).format(new Date());
    }
}
