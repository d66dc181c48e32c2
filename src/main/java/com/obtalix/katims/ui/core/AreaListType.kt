package com.obtalix.katims.ui.core

import b.i.b.u.a_2
import com.obtalix.katims.entity.AreaDataBean

/**
 * Subclassing keeps List<AreaDataBean> as the superclass type argument, readable at runtime.
 */
class AreaListType : a_2<List<AreaDataBean>>()
