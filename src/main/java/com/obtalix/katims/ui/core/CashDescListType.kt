/*
 * Captures List<CashDescBean> as a runtime Type so Gson can parse arrays.
 */
package com.obtalix.katims.ui.core

import com.google.gson.reflect.TypeToken
import com.obtalix.katims.entity.CashDescBean

class CashDescListType : TypeToken<List<CashDescBean>>()
