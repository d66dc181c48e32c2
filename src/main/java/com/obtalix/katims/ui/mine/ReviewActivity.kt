/*
 * Feedback screen where the user types text and may attach one picture. The picture comes from the
 * camera or gallery once permissions are granted, is compressed off the main thread, then uploaded
 * and previewed. The URL returned by the upload is kept in imgUrl and sent with the text when
 * Submit is tapped, so a picture is included only if its upload finished before Submit. Both
 * network flows call showLoading first and hideLoading when they end.
 */
package com.obtalix.katims.ui.mine

import android.Manifest
import android.annotation.SuppressLint
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView

import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.XPopup
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import com.obtalix.katims.R
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.entity.RealUpImgBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.dalnebex.rximagepicker.core.RxImagePicker
import com.dalnebex.rximagepicker.entity.Result

import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.image.loadImage

import okhttp3.RequestBody
import okhttp3.MediaType
import okhttp3.MultipartBody

import java.io.File
import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_review.*

class ReviewActivity : BaseActivity() {
    private val rxPermissions = RxPermissions(this)
    // Holds the server path of the last successful upload. It stays empty when no picture was
    // attached, and a later upload replaces an earlier one.
    var imgUrl: String = ""

    override fun setLayout(): Int = R.layout.activity_review

    override fun setTitle(): String = "意见反馈"

    override fun initView() {
        UI_Img.setOnClickListener {
            // RxPermissions emits a single true only when every requested permission is granted.
            rxPermissions.request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ).subscribe(Consumer<Boolean> {
                // If either permission is denied, nothing happens and no chooser is shown.
                if (!it) return@Consumer
                XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(true)
                    .asBottomList("选择反馈图片", listOf("拍照", "从相册选择").toTypedArray()) { which, _ ->
                        when (which) {
                            // The index follows the order of the option list: 0 is the first
                            // entry, handled with openCamera, and 1 is the second, handled with
                            // openGallery.
                            0 -> {
                                RxImagePicker.create()
                                    .openCamera(this)
                                    .subscribe(Consumer<Result> { result ->
                                        uploadImg(result.uri)
                                    })
                            }
                            1 -> RxImagePicker.create()
                                .openGallery(this)
                                .subscribe(Consumer<Result> { result ->
                                    uploadImg(result.uri)
                                })
                        }
                    }
                    .show()
            })
        }

        UI_Submit.setOnClickListener {
            val key = UI_EditText.text.toString()
            // Text is required but the image is optional, so imgUrl may be sent as an empty
            // string.
            if (TextUtils.isEmpty(key)) {
                ToastUtils.showShort("请填写反馈内容")
                return@setOnClickListener
            }
            // Pairs with hideLoading in onFinish below.
            showLoading()
            RetrofitManager.instance.getApiService()
                .feedback(key, imgUrl)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CommonHttpBean>() {

                    override fun onSuccess(model: CommonHttpBean) {
                        // The screen closes only when httpErrMsg accepts the response; otherwise
                        // the user stays on the screen with the typed text intact.
                        if (httpErrMsg(model)) {
                            ToastUtils.showLong("反馈成功!")
                            finish()
                        }
                    }

                    override fun onFinish() {
                        hideLoading()
                    }
                })
        }
    }

    override fun refreshData() {
    }

    override fun initData() {
    }

    override fun isDark(): Boolean = false

    @SuppressLint("CheckResult")
    private fun uploadImg(uri: Uri) {
        // Pairs with hideLoading in the upload callback's onFinish, or on a compression error.
        showLoading()
        // subscribeOn runs the compression in CompressImageOnSubscribe on the computation
        // scheduler. observeOn moves the Consumer below, and so the building of the upload
        // request, onto the io scheduler. The error Consumer at the end clears the loading state
        // if compression throws.
        Observable.create(CompressImageOnSubscribe(uri))
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .subscribe(Consumer<File> { file ->
                val upData = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                // The file name is URL-encoded as UTF-8 so that names with non-ASCII or reserved
                // characters stay valid in the multipart header.
                val part = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.name, "UTF-8"), upData)
                val param: HashMap<String, String> = hashMapOf(
                    "imageType" to "10Z",
                    "ocrType" to "",
                    "num" to ""
                )
                RetrofitManager.instance.getApiService()
                    .uploadImage(param, part)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ApiCallback<RealUpImgBean>() {

                        override fun onSuccess(model: RealUpImgBean) {
                            if (httpErrMsg(model)) {
                                val url: String = model.path_url
                                // Stored before the preview, so Submit sends this URL even if the
                                // view lookup below finds nothing.
                                imgUrl = url
                                findViewById<ImageView>(R.id.UI_Img)?.let { it.loadImage(url) }
                            }
                        }

                        override fun onFinish() {
                            hideLoading()
                        }
                    })
            }, Consumer<Throwable> { hideLoading() })
    }
}
