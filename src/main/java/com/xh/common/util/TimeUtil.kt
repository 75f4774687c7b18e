/*
 * Formats durations and dates for display. Durations are split into hours, minutes and seconds by
 * integer division, which drops the leftover milliseconds.
 */
package com.xh.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {

    /** A duration in milliseconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    @JvmStatic
    fun getGapTime(ms: Int): String = getFormatTimeLength(ms.toLong())

    /** A duration in milliseconds in words, e.g. "1分5秒" or "1小时2分5秒". */
    @JvmStatic
    fun getGapTime1(ms: Long): String {
        // Example: 3605000 ms is 3605 s, giving hours 1, minutes 0 and rest 5, so "1小时0分5秒". Once
        // there are hours, minutes are shown even when they are 0.
        val seconds = ms / 1000
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val rest = seconds % 60
        return when {
            hours > 0 -> "${hours}小时${minutes}分${rest}秒"
            minutes > 0 -> "${minutes}分${rest}秒"
            else -> "${rest}秒"
        }
    }

    /** The date as "yyyy年MM月dd日". */
    @JvmStatic
    fun getYea2DayCHNFromDate(date: Date): String = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date)

    /** A duration in milliseconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    @JvmStatic
    fun getFormatTimeLength(duration: Long): String {
        val seconds = duration / 1000
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val rest = seconds % 60
        // Locale.US keeps ASCII digits. Example: 59999 ms is 59 s, giving 00:59. Hours of 100 or
        // more simply print more digits.
        return if (hours > 0) String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, rest)
        else String.format(Locale.US, "%02d:%02d", minutes, rest)
    }
}
