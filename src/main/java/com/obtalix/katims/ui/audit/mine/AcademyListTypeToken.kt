package com.obtalix.katims.ui.audit.mine

import com.google.gson.reflect.TypeToken

import com.obtalix.katims.entity.AuditHomeHttpBean

// Gson type token for a list of AuditHomeHttpBean.ResultBean.DataBean
class AcademyListTypeToken: TypeToken<List<AuditHomeHttpBean.ResultBean.DataBean>>()
