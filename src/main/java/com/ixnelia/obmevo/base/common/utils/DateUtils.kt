/*
 * Splits a duration given in milliseconds, despite the parameter name, into a number string and a
 * Chinese unit of seconds, minutes or hours.
 */
package com.ixnelia.obmevo.base.common.utils

import java.text.DecimalFormat

/**
 * 时间格式化
 */
object DateUtils {


    private val FORMAT = DecimalFormat("####.##")

    private val FORMAT_ONE = DecimalFormat("####.#")

    /**
     * 获取时间数组
     * 返回：[时间，单位]
     * @param second 毫秒
     *
     */
    fun getTimeByArrayStr(second: Long): Array<String> {
        val result = arrayOf("","")
        if (second < 0) {
            result[0] = "0"
            result[1] = "秒"
            return result
        }
        //一分钟
        val oneMinute = 60 * 1000
        //一小时
        val oneHour = 60 * 60 * 1000
        //小于1分钟
        if (second < oneMinute) {
            // Gives whole seconds by integer division, for example 30500 gives "30".
            result[0] = "${second / 1000}"
            result[1] = "秒"
        } else if (second < oneHour) {
            // Shows at most one decimal, for example 90000 gives "1.5" minutes, while 3600000
            // reaches the hours branch as "1".
            result[0] = FORMAT_ONE.format(second / (oneMinute.toFloat()))
            result[1] = "分"
        } else {
            result[0] = FORMAT_ONE.format(second / (oneHour.toFloat()))
            result[1] = "时"
        }
        return result
    }
}
