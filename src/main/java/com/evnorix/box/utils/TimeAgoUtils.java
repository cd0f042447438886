package com.evnorix.box.utils;

public class TimeAgoUtils {
    /**
     * timestamp is in seconds. A month is 30 days and a year 360, so 45 days ago gives "1月前".
     * Under one second or a future time returns "".
     */
    public static String formatTimeAgo(long timestamp) {
        long elapsed = System.currentTimeMillis() - timestamp * 1000;
        String fmt = "";
        long onemin = 60 * 1000;
        long onehour = 60 * onemin;
        long oneday = 24 * onehour;
        long oneweek = 7 * oneday;
        long onemonth = 30 * oneday;
        long oneyear = 12 * onemonth;
        if (elapsed >= oneyear) {
            fmt = (elapsed / oneyear) + "年前";
        } else if (elapsed >= onemonth) {
            fmt = (elapsed / onemonth) + "月前";
        } else if (elapsed >= oneweek) {
            fmt = (elapsed / oneweek) + "周前";
        } else if (elapsed >= oneday) {
            fmt = (elapsed / oneday) + "天前";
        } else if (elapsed >= onehour) {
            fmt = (elapsed / onehour) + "小时前";
        } else if (elapsed >= onemin) {
            fmt = (elapsed / onemin) + "分钟前";
        } else if (elapsed >= 1000) {
            fmt = (elapsed / 1000) + "秒前";
        }
        return fmt;
    }

}
