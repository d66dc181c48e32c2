package com.obtalix.katims.ui.audit.questions

import b.i.b.u.a_2
import com.obtalix.katims.entity.AuditQuestionsHttpBean

// Type token for parsing a list of questions
class AuditQuestionsListTokenA : a_2<List<AuditQuestionsHttpBean>>()
