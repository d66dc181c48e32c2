package com.obtalix.katims.tool

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Side pages are shown smaller and half transparent; the centred page at full size.
 */
class AlphaAndScalePageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val offset = Math.min(Math.abs(position), 1f)
        val scale = 1f - offset * (1f - MIN_SCALE)
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 1f - offset * (1f - MIN_ALPHA)
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.5f
    }
}
