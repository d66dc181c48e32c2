package com.obtalix.katims.tool

/**
 * 支付结果事件 on RxBus: code 0 paid, -1 failed, -2 cancelled.
 */
class RxEvent {
    var code: Int = 0
}
