package com.obtalix.katims.tool

import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore

/**
 * 保存图片到相册
 */
object ImageSaver {

    /**
     * Puts the bitmap into the gallery under name (a name by time when empty); true when saved.
     */
    fun saveImage(name: String, bitmap: Bitmap, context: Context): Boolean {
        val title = if (name.isEmpty()) "IMG_${System.currentTimeMillis()}" else name
        return try {
            MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, title, null) != null
        } catch (e: Exception) {
            false
        }
    }
}
