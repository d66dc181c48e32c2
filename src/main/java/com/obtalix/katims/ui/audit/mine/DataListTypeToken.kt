package com.obtalix.katims.ui.audit.mine

import com.google.gson.reflect.TypeToken

import com.obtalix.katims.entity.AuditHomeHttpBean

/**
 * Type token for parsing the subscription list JSON.
 */
class DataListTypeToken : TypeToken<List<AuditHomeHttpBean.ResultBean.DataBean>>() {
}
