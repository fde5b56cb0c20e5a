/*
 * Formats today's date in the default time zone; a new formatter is built on each call, so none is
 * shared between threads.
 */
package com.liu.animal.sound.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * 今天的日期，格式yyyyMMdd，如20210601
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }
}
