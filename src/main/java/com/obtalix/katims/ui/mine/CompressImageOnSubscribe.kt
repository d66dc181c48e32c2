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

// Compresses the picked image, saves it over the original path and emits the saved file
class CompressImageOnSubscribe(private val uri: Uri) : n<File> {
    override fun a(it: m<File>) {
        val file = t.a(uri)
        l.c("压缩前${f_2.b(file)}")
        val bitmap = i_2.a(i_2.a(file), 30)
        val saveBitmapFile: File = saveBitmapFile(bitmap, file.path)
        l.c("压缩后${f_2.b(saveBitmapFile)}")
        // Emits exactly one file and then completes, so each picked image triggers one upload.
        it.onNext(saveBitmapFile)
        it.onComplete()
    }
}
