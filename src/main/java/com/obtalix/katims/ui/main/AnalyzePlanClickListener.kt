/*
 * Opens the analysis plan screen on any click; one shared instance serves every view it is set on.
 */
package com.obtalix.katims.ui.main

import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.obtalix.katims.ui.core.AnalysisPlanActivity

class AnalyzePlanClickListener : View.OnClickListener {
    companion object {
        val instance = AnalyzePlanClickListener()
    }
    override fun onClick(view: View?) {
        ActivityUtils.startActivity(AnalysisPlanActivity::class.java)
    }
}
