/*
 * Captures List<AreaDataBean> as a runtime Type so Gson can parse arrays.
 */
package com.obtalix.katims.ui.core

import com.google.gson.reflect.TypeToken
import com.obtalix.katims.entity.AreaDataBean

class AreaListType : TypeToken<List<AreaDataBean>>()
