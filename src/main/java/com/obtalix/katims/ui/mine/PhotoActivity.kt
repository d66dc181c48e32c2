/*
 * Shows a single image, loaded with loadImage from the "url" string extra into UI_PhotoView.
 */
package com.obtalix.katims.ui.mine

import com.obtalix.katims.image.ImageLoader.loadImage

import com.obtalix.katims.R
import com.obtalix.katims.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_photo.*

class PhotoActivity : BaseActivity() {

    override fun setTitle(): String = ""

    override fun isDark(): Boolean = false

    override fun setLayout(): Int = R.layout.activity_photo

    override fun refreshData() {
    }

    override fun initView() {
        // When there is no intent, an empty url is passed to loadImage instead.
        val url: String = if (intent != null) intent.getStringExtra("url") else ""
        loadImage(UI_PhotoView, url)
    }

    override fun initData() {
    }

}
