/*
 * Gives Gson the generic list type for parsing plan cards.
 */
package com.obtalix.katims.ui.main

import com.google.gson.reflect.TypeToken
import com.obtalix.katims.entity.PlanCardBean

class CardListTypeToken : TypeToken<List<PlanCardBean.CardBean>>()
