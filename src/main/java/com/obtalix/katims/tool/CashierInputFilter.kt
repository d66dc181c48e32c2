package com.obtalix.katims.tool

/**
 * 提现金额输入: as AmountInputFilter, and no more than the money set with setMaxMoney.
 */
class CashierInputFilter : AmountInputFilter() {

    private var maxMoney = Double.MAX_VALUE

    fun setMaxMoney(maxMoney: Double) {
        this.maxMoney = maxMoney
    }

    override fun accept(result: String): Boolean {
        if (!super.accept(result)) return false
        return result.toDouble() <= maxMoney
    }
}
