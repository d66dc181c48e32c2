package com.obtalix.katims.ui.mine

import android.net.Uri
import b.c.a.a.f_2
import b.c.a.a.i_2
import b.c.a.a.l
import b.c.a.a.t
import c.a.m
import c.a.n
import com.obtalix.katims.tool.saveBitmapFile
import java.io.File

/**
 * @description 压缩大图
 */
class ImageCompressor(private val uri: Uri) : n<File> {

    /**
     * Emits exactly one file and then completes, so each pick triggers one upload.
     */
    override fun a(emitter: m<File>) {
        val file = t.a(uri)
        l.c("压缩前${f_2.b(file)}")
        val oldBitmap = i_2.a(file)
        // 200 * 1024L = 204800, passed as a Long.
        val newBitmap = i_2.a(oldBitmap, 200 * 1024L)
        val fileSrc = file.path
        val newFile = saveBitmapFile(newBitmap, fileSrc)
        l.c("压缩后${f_2.b(newFile)}")
        emitter.onNext(newFile)
        emitter.onComplete()
    }

}
