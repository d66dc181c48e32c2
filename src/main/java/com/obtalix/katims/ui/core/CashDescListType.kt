package com.obtalix.katims.ui.core

import b.i.b.u.a_2
import com.obtalix.katims.entity.CashDescBean

/**
 * Subclassing keeps List<CashDescBean> as the superclass type argument, readable at runtime.
 */
class CashDescListType : a_2<List<CashDescBean>>()
