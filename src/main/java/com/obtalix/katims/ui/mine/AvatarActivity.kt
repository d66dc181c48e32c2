/*
 * Replaces the user's avatar with a photo from the gallery or the camera. Each button first asks
 * for its runtime permission and opens RxImagePicker only when it is granted. The picked Uri goes
 * to uploadAvatar, where AvatarCompressor re-encodes the image on the computation scheduler. The
 * compressed file is then sent as a multipart upload, and the returned URL is shown in UI_Avatar
 * on the main thread. initData shows the current avatar from the avatarUrl intent extra, and the
 * loading view stays up from the start of compression until the upload completes or compression
 * fails.
 */
package com.obtalix.katims.ui.mine

import android.Manifest
import android.annotation.SuppressLint
import android.net.Uri

import com.obtalix.katims.image.ImageLoader
import com.obtalix.katims.network.ApiCallback

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.UriUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

import com.obtalix.katims.R
import com.obtalix.katims.entity.RealUpImgBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.tool.saveBitmapFile
import com.obtalix.katims.ui.BaseActivity
import com.dalnebex.rximagepicker.core.RxImagePicker

import kotlinx.android.synthetic.main.activity_avatar.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.File
import java.net.URLEncoder

class AvatarActivity : BaseActivity() {
    private var avatarUrl = ""
    /**
     * Built as the activity is constructed, tied to this activity, and reused by both buttons.
     */
    private val rxPermissions = RxPermissions(this)

    override fun setLayout(): Int = R.layout.activity_avatar

    override fun initView() {
        //跳转相册
        UI_Album.setOnClickListener {
            // If the permission is denied, the subscriber gets false and nothing else happens.
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { isGranted ->
                    if (isGranted) {
                        RxImagePicker.create()
                            .openGallery(this)
                            .subscribe {
                                uploadAvatar(it.uri)
                            }
                    }
                }
        }

        //跳转相机
        UI_Camera.setOnClickListener {
            rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe { isGranted ->
                    if (isGranted) {
                        RxImagePicker.create()
                            .openCamera(this)
                            .subscribe {
                                uploadAvatar(it.uri)
                            }
                    }
                }
        }
    }

    /**
     * The Disposables returned by the subscribe calls are not kept, which is the lint check being
     * suppressed here.
     */
    @SuppressLint("CheckResult")
    private fun uploadAvatar(uri: Uri) {
        // Stays visible through compression and upload, and is hidden in the upload's onComplete,
        // or when compression fails.
        showLoading()
        //压缩图片
        Observable
            .create(AvatarCompressor(uri))
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.computation())
            .subscribe({ file ->
                val requestFile = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    file
                )
                // The form field is named "file", and the file name is URL-encoded as UTF-8, so
                // non-ASCII characters become percent escapes and a space becomes "+".
                val imgFile = MultipartBody.Part.createFormData(
                    "file",
                    URLEncoder.encode(file.name, "UTF-8"),
                    requestFile
                )
                // Fixed form fields sent with every avatar upload; ocrType and num are sent blank.
                val map = hashMapOf(
                    "imageType" to "10N",
                    "ocrType" to "",
                    "num" to ""
                )
                //上传到服务器获得头像url
                RetrofitManager.instance.getApiService().uploadImage(map, imgFile) //图片上传
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ApiCallback<RealUpImgBean>() {
                        override fun onSuccess(model: RealUpImgBean) {
                            if (httpErrMsg(model)) {
                                // The null-safe call skips the image load when the view is no
                                // longer available.
                                UI_Avatar?.run {
                                    ImageLoader.loadImage(
                                        this,
                                        url = model.path_url,
                                        errorDrawableResId = R.mipmap.loading
                                    )
                                }
                            }
                        }

                        override fun onComplete() {
                            hideLoading()
                        }
                    })
            }, { hideLoading() })
    }

    override fun initData() {
        intent?.let {
            // Replaces the empty default with the URL passed by the caller before it is loaded
            // below.
            avatarUrl = it.getStringExtra("avatarUrl")
        }
        UI_Avatar?.run {
            ImageLoader.loadImage(
                this,
                url = avatarUrl,
                errorDrawableResId = R.mipmap.loading
            )
        }

        hideLoading()
    }

    override fun isDark(): Boolean = false

    override fun refreshData() {
    }

    override fun setTitle(): String = "上传头像"

    /**
     * A nested class rather than an inner one, so it holds no activity reference. It emits exactly
     * one file and then completes. An exception thrown inside subscribe is routed by
     * Observable.create to onError, which reaches the hideLoading error handler in uploadAvatar.
     */
    class AvatarCompressor(private val uri: Uri) : ObservableOnSubscribe<File> {

        override fun subscribe(emitter: ObservableEmitter<File>) {
            val file = UriUtils.uri2File(uri)
            LogUtils.d("压缩前${FileUtils.getSize(file)}")
            //质量压缩到原来的百分之30
            val bitmap = ImageUtils.bytes2Bitmap(ImageUtils.compressByQuality(ImageUtils.getBitmap(file), 30))
            // The compressed bitmap is saved to the source file's own path, and that saved file is
            // what gets uploaded.
            val saveFile = saveBitmapFile(bitmap, file.path)
            LogUtils.d("压缩后${FileUtils.getSize(saveFile)}")
            //观察者发送值
            emitter.onNext(saveFile)
            //观察者调用onComplete()重写方法
            emitter.onComplete()
        }
    }
}
