package com.obtalix.katims.tool

import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 金额: always two decimals, no grouping, e.g. "1234.5" gives "1234.50".
 */
fun decimalFormatMoneyShowFixed(value: String): String {
    return decimalFormatMoneyShowFixed(value.toDouble())
}

fun decimalFormatMoneyShowFixed(value: Double): String {
    val format = DecimalFormat("0.00")
    format.roundingMode = RoundingMode.HALF_UP
    return format.format(value)
}

/**
 * decimalFormatMoneyShow for a Double, e.g. 1234.5 gives "1,234.50".
 */
fun decimalFormatMoneyShow(value: Double): String {
    return decimalFormat2.format(value)
}
