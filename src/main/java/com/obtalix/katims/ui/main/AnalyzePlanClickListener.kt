package com.obtalix.katims.ui.main

import android.view.View
import b.c.a.a.a_2
import com.obtalix.katims.ui.core.AnalysisPlanActivity

class AnalyzePlanClickListener : View.OnClickListener {
    companion object {
        /**
         * The class holds no state, so every view shares one instance.
         */
        val instance = AnalyzePlanClickListener()
    }
    override fun onClick(view: View?) {
        a_2.a(AnalysisPlanActivity::class.java)
    }
}
