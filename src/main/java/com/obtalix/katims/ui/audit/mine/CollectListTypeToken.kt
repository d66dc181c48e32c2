package com.obtalix.katims.ui.audit.mine

import b.i.b.u.a_2

import com.obtalix.katims.entity.AuditHomeHttpBean

// Gson type token for a list of AuditHomeHttpBean.ResultBean.DataBean
class CollectListTypeToken: a_2<List<AuditHomeHttpBean.ResultBean.DataBean>>()
