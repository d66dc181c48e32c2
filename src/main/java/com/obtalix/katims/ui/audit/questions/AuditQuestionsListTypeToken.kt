package com.obtalix.katims.ui.audit.questions

import com.google.gson.reflect.TypeToken
import com.obtalix.katims.entity.AuditQuestionsHttpBean

// Type token for parsing a list of questions
class AuditQuestionsListTypeToken : TypeToken<List<AuditQuestionsHttpBean>>()
