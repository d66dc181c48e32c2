/*
 * Keeps an ExpandableLayout header arrow in step with its state, swapping the ImageView between
 * two mipmap icons whenever the layout reports expanding or collapsing.
 */
package com.obtalix.katims.ui.mine

import android.widget.ImageView
import com.obtalix.katims.R
import com.obtalix.katims.ui.view.expandablelayout.ExpandableLayout

class ExpandCallback(val arrow: ImageView) : ExpandableLayout.OnExpandableCallBack {
    override fun onExpandChanged(show: Boolean) {
        if (show) {
            arrow.setImageResource(R.mipmap.icon_arrow_topd)
        } else {
            arrow.setImageResource(R.mipmap.icon_arrow_right)
        }
    }
}
