package com.evnorix.box.utils;

public class TimeAgoUtils {
    /**
     * timestamptz is in seconds. A month is 30 days and a year 360, so 45 days ago gives "1月前".
     * Under one second or a future time returns "".
     */
    public static String formatTimeAgo(long timestamptz) {
        long now = System.currentTimeMillis() - timestamptz * 1000;
        String fmt = "";
        long onemin = 60 * 1000;
        long onehour = 60 * onemin;
        long oneday = 24 * onehour;
        long oneweek = 7 * oneday;
        long onemonth = 30 * oneday;
        long oneyear = 12 * onemonth;
        if (now >= oneyear) {
            fmt = (now / oneyear) + "年前";
        } else if (now >= onemonth) {
            fmt = (now / onemonth) + "月前";
        } else if (now >= oneweek) {
            fmt = (now / oneweek) + "周前";
        } else if (now >= oneday) {
            fmt = (now / oneday) + "天前";
        } else if (now >= onehour) {
            fmt = (now / onehour) + "小时前";
        } else if (now >= onemin) {
            fmt = (now / onemin) + "分钟前";
        } else if (now >= 1000) {
            fmt = (now / 1000) + "秒前";
        }
        return fmt;
    }

}
