package com.obtalix.katims.tool

import android.text.InputFilter
import android.text.Spanned

/**
 * 金额输入: digits and one point, at most 2 decimals; a leading point becomes "0.".
 */
open class AmountInputFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val input = source.subSequence(start, end).toString()
        val result = dest.substring(0, dstart) + input + dest.substring(dend)
        if (result.isEmpty()) return null
        if (!accept(result)) {
            // "." typed first is read as "0."
            if (result == ".") return "0."
            return ""
        }
        return null
    }

    /** Whether the whole text after the edit is an amount that may be typed. */
    protected open fun accept(result: String): Boolean {
        return Regex("^\\d+(\\.\\d{0,2})?$").matches(result)
    }
}
