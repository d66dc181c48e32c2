package com.obtalix.katims.tool

import com.blankj.rxbus.RxBus

/**
 * Tells the screens that their data changed: posts RefreshNotifier itself on RxBus, where a screen
 * subscribes with RxBus.Callback<RefreshNotifier>.
 */
object RefreshNotifier {
    fun notifyRefresh() {
        RxBus.getDefault().post(this)
    }
}
