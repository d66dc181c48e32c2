package com.obtalix.katims.ui.main

import b.i.b.u.a_2
import com.obtalix.katims.entity.PlanCardBean

/**
 * The subclass fixes the type argument List<PlanCardBean.CardBean> so it can still be read at
 * runtime despite erasure.
 */
class CardListTypeToken : a_2<List<PlanCardBean.CardBean>>()
