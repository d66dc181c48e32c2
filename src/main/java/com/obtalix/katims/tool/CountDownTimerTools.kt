package com.obtalix.katims.tool

import android.os.CountDownTimer
import android.widget.TextView

/**
 * 验证码倒计时: while it runs the view is disabled and shows the seconds left; at the end it is
 * enabled again and reads "重新获取".
 */
class CountDownTimerTools(
    private val view: TextView,
    millisInFuture: Number,
    countDownInterval: Number
) : CountDownTimer(millisInFuture.toLong(), countDownInterval.toLong()) {

    override fun onTick(millisUntilFinished: Long) {
        view.isEnabled = false
        view.text = "${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        view.isEnabled = true
        view.text = "重新获取"
    }
}
