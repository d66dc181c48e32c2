/*
 * Wraps a one-shot image compression in an RxJava source. Each subscription resolves the Uri to a
 * File, recompresses its bitmap and writes the result back. It then emits that file once and
 * completes.
 */
package com.obtalix.katims.ui.mine

import android.net.Uri

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.UriUtils

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import com.obtalix.katims.tool.saveBitmapFile

import java.io.File

// Compresses the picked image, saves it over the original path and emits the saved file
class CompressImageOnSubscribe(private val uri: Uri) : ObservableOnSubscribe<File> {
    override fun subscribe(emitter: ObservableEmitter<File>) {
        val file = UriUtils.uri2File(uri)
        LogUtils.d("压缩前${FileUtils.getSize(file)}")
        // Quality 30 is on the 0–100 scale. The compressed bytes are decoded back into a Bitmap
        // because saveBitmapFile takes a Bitmap. Any exception thrown here reaches the
        // subscriber's onError through Observable.create.
        val bitmap = ImageUtils.bytes2Bitmap(ImageUtils.compressByQuality(ImageUtils.getBitmap(file), 30))
        val saveFile: File = saveBitmapFile(bitmap, file.path)
        LogUtils.d("压缩后${FileUtils.getSize(saveFile)}")
        emitter.onNext(saveFile)
        emitter.onComplete()
    }
}
