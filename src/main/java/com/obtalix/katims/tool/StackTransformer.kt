package com.obtalix.katims.tool

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Pages leaving to the left slide away; the next page waits underneath, growing and fading in.
 */
class StackTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        when {
            position <= 0f -> {
                page.translationX = 0f
                page.alpha = 1f
                page.scaleX = 1f
                page.scaleY = 1f
            }
            position < 1f -> {
                // Held in place under the current page.
                page.translationX = -page.width * position
                val scale = 0.85f + 0.15f * (1 - position)
                page.scaleX = scale
                page.scaleY = scale
                page.alpha = 1 - position
            }
            else -> {
                page.translationX = 0f
                page.alpha = 0f
            }
        }
    }
}
