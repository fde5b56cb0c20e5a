/*
 * Reports whether today's string from TimeUtil.getCurrentDate exactly matches one of a fixed set
 * of day strings; on those days AdManager returns from every ad call without acting.
 */
package com.liu.animal.sound.ads;

import com.liu.animal.sound.util.TimeUtil;

public class BlackoutDates {

    public static boolean isBlackoutDay() {
        String currentDate = TimeUtil.getCurrentDate();

        if ("20210926".equals(currentDate)
                || "20210927".equals(currentDate)
                || "20210928".equals(currentDate)
                || "20210531".equals(currentDate)
                || "20210601".equals(currentDate)
                || "20210602".equals(currentDate)
                || "20210603".equals(currentDate)) {
            return true;
        }

        return false;
    }
}
