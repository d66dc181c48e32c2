/*
 * Shows a QR image loaded from ApiConfig.getWechatQrUrl() and lets the user save the same image to
 * the device. Tapping the download button shows loading, fetches the bitmap off the main thread,
 * saves it through ImageSaver, and reports the result in a toast.
 */
package com.obtalix.katims.ui.home

import android.widget.ImageView
import app.config.ApiConfig
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.obtalix.katims.tool.ImageSaver
import com.obtalix.katims.image.ImageLoader.loadImage
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.obtalix.katims.R
import com.obtalix.katims.ui.BaseActivity

//
//  WeChatQRCodeActivity
//  Description: 微信二维码
//

class WeChatQRCodeActivity : BaseActivity() {

    override fun setLayout() = R.layout.activity_wechat_qrcode

    override fun setTitle() = ""

    override fun isDark() = false

    override fun initView() {
        loadImage(findViewById<ImageView>(R.id.UI_QRCode), ApiConfig.getWechatQrUrl())

        findViewById<ImageView>(R.id.UI_DownLoad).setOnClickListener {
            showLoading()
            // downloadImg blocks while Glide fetches, so it runs on the computation scheduler.
            // Results are observed on the main thread so the toasts and hideLoading touch the UI
            // safely.
            Observable.create<Boolean> {
                it.onNext(downloadImg())
                it.onComplete()
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(object: Observer<Boolean> {
                    // After a successful emission, onComplete ends the loading state.
                    override fun onComplete() {
                        hideLoading()
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Boolean) {
                        ToastUtils.showShort(if (t) "保存成功" else "保存失败")
                    }

                    // RxJava calls onError instead of onComplete when the emitter fails, so
                    // loading must be hidden here too.
                    override fun onError(e: Throwable) {
                        hideLoading()
                        ToastUtils.showShort("保存失败")
                    }
                })
        }
    }

    override fun initData() {

    }

    override fun refreshData() {

    }

    private fun downloadImg(): Boolean {
        // submit().get() blocks until the bitmap is ready and throws if the load fails.
        // Observable.create routes that exception to onError.
        val bmp = Glide.with(this).asBitmap().load(ApiConfig.getWechatQrUrl()).submit().get()
        // The Boolean returned by ImageSaver.saveImage decides which toast onNext shows.
        return ImageSaver.saveImage("", bmp, this)
    }
}
