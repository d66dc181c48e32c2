package com.obtalix.katims.image

import android.app.Activity
import android.content.ContextWrapper
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lxj.xpopup.interfaces.XPopupImageLoader

/**
 * 图片加载 through Glide; also the image loader of XPopup's image viewer.
 */
object ImageLoader : XPopupImageLoader {

    /**
     * Loads url into view. An empty url shows errorDrawableResId (nothing when 0), as does a
     * failed load.
     */
    fun loadImage(view: ImageView, url: String?, errorDrawableResId: Int = 0) {
        if (isGone(view)) return
        if (url.isNullOrEmpty()) {
            Glide.with(view).clear(view)
            if (errorDrawableResId != 0) view.setImageResource(errorDrawableResId) else view.setImageDrawable(null)
            return
        }
        val request = Glide.with(view).load(url)
        if (errorDrawableResId != 0) {
            request.error(errorDrawableResId).into(view)
        } else {
            request.into(view)
        }
    }

    /** Shows a drawable of the app. */
    fun loadImage(view: ImageView, resId: Int) {
        if (isGone(view)) return
        Glide.with(view).load(resId).into(view)
    }

    override fun loadImage(position: Int, uri: Any, imageView: ImageView) {
        if (isGone(imageView)) return
        Glide.with(imageView).load(uri).into(imageView)
    }

    /** Whether the view's screen is already closed; Glide refuses loads for it. */
    private fun isGone(view: ImageView): Boolean {
        var context = view.context
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        return context is Activity && (context.isFinishing || context.isDestroyed)
    }
}

/**
 * ImageView form of ImageLoader.loadImage.
 */
fun ImageView.loadImage(url: String?) {
    ImageLoader.loadImage(this, url)
}
