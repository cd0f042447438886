/*
 * Time helpers: the current Unix time in seconds as a string, and a coarse label built from a
 * count of seconds.
 */
package com.evnorix.box.utils;

public class TimeUtils {


    /**
     * 获取当前时间的秒数字符窜
     */
    public static String currentTimestampSeconds() {
        return String.valueOf((System.currentTimeMillis() / 1000));
    }

    /**
     * Splits the seconds into days, hours, minutes and seconds and keeps only the largest nonzero
     * unit. For example, 90061 gives "1天前" and 3700 gives "1小时前". Zero or negative input gives an
     * empty string.
     */
    public static String formatDuration(int second) {
        //秒数化到天
        int day = (second / (24 * 3600));
        //秒数化到小时
        int hour = (second / 3600) - day * 24;
        //秒数化到分钟
        int minute = (second / 60) - day * 24 * 60 - hour * 60;
        //秒数化到秒 剩余的是秒数
        int seconds = second - day * 24 * 3600 - hour * 60 * 60 - minute * 60;

        String durString = "";
        if (day > 0) {
            durString = day + "天前";
        } else if (hour > 0) {
            durString = hour + "小时前";
        } else if (minute > 0) {
            durString = minute + "分钟前";
        } else if (seconds > 0) {
            durString = seconds + "秒前";
        }

        return durString;
    }

}
