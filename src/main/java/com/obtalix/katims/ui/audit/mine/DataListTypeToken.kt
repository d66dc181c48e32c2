package com.obtalix.katims.ui.audit.mine

import b.i.b.u.a_2

import com.obtalix.katims.entity.AuditHomeHttpBean

/**
 * Type token for parsing the subscription list JSON.
 */
class DataListTypeToken : a_2<List<AuditHomeHttpBean.ResultBean.DataBean>>() {
}
