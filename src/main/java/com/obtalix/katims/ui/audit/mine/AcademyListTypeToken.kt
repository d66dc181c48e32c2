package com.obtalix.katims.ui.audit.mine

import b.i.b.u.a_2

import com.obtalix.katims.entity.AuditHomeHttp2Bean

// Gson type token for a list of AuditHomeHttp2Bean
class AcademyListTypeToken: a_2<List<AuditHomeHttp2Bean>>()
