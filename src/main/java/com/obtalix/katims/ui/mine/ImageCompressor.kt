/*
 * Compresses one image for upload. It resolves the Uri to a File, re-encodes the decoded bitmap by
 * quality toward a 200 * 1024 byte limit, and writes it with saveBitmapFile using the original
 * path. It then emits that single File and completes. An exception thrown here reaches the
 * subscriber's error callback through RxJava's create.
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

/**
 * @description 压缩大图
 */
class ImageCompressor(private val uri: Uri) : ObservableOnSubscribe<File> {

    override fun subscribe(emitter: ObservableEmitter<File>) {
        val file = UriUtils.uri2File(uri)
        LogUtils.d("压缩前${FileUtils.getSize(file)}")
        val oldBitmap = ImageUtils.getBitmap(file)
        val newBitmap = ImageUtils.bytes2Bitmap(ImageUtils.compressByQuality(oldBitmap, 200 * 1024L))
        val newFile = saveBitmapFile(newBitmap, file.path)
        LogUtils.d("压缩后${FileUtils.getSize(newFile)}")
        emitter.onNext(newFile)
        emitter.onComplete()
    }

}
