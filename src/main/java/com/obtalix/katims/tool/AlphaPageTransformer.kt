package com.obtalix.katims.tool

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Side pages are shown half transparent; the centred page is opaque.
 */
class AlphaPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val offset = Math.min(Math.abs(position), 1f)
        page.alpha = 1f - offset * (1f - MIN_ALPHA)
    }

    companion object {
        private const val MIN_ALPHA = 0.5f
    }
}
