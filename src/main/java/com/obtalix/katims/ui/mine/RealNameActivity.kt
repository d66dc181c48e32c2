/*
 * Drives identity verification in three steps: upload the front of the ID card, upload the back,
 * then submit the name and ID number. Tapping a card area records the side in imageTAG, asks for
 * storage and camera permission, then offers camera or gallery. The picked image goes through
 * uploadImg, which compresses it with ImageCompressor and sends it as a multipart upload. The
 * server's error code decides whether that side counts as uploaded, and only the front's success
 * fills the name and number fields from the response. Submit needs both sides uploaded and both
 * fields non-empty; a successful submit shows a popup that leads to a fresh login screen.
 */
package com.obtalix.katims.ui.mine

import android.Manifest
import android.annotation.SuppressLint
import android.net.Uri
import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.XPopup
import com.tbruyelle.rxpermissions2.RxPermissions
import com.obtalix.katims.image.loadImage
import com.obtalix.katims.network.ApiCallback
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import com.obtalix.katims.R
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.entity.RealUpImgBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.login.LoginActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView
import com.dalnebex.rximagepicker.core.RxImagePicker
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_real_name.*
import java.io.File
import java.net.URLEncoder
import okhttp3.RequestBody
import okhttp3.MediaType
import okhttp3.MultipartBody

/**
 * @description 实名认证
 */
class RealNameActivity : BaseActivity() {

    /**
     * True once the front image upload returns an empty error or "505"; submit refuses to proceed
     * until it is set. It is never cleared, so a later failed re-upload leaves it true.
     */
    private var idCardZ = false
    /**
     * Same rule as idCardZ, but for the back image.
     */
    private var idCardF = false
    /**
     * Per-side attempt counters: uploadCount is for the back and uploadZCount for the front. Each
     * is incremented before its request, so the first upload of a side sends num "1" and the third
     * sends "3". Neither is reset while this screen lives.
     */
    var uploadCount = 0
    var uploadZCount = 0
    /**
     * Built from the activity itself; request emits one Boolean that is true only when every
     * listed permission is granted.
     */
    private val rxPermissions = RxPermissions(this@RealNameActivity)
    /**
     * uploadImg reads this when the picked file arrives, not when the button is tapped. The result
     * is therefore filed under whichever side was tapped last.
     */
    private var imageTAG = -1 //正面 ：0 ，反面 ：1

    override fun initData() {
    }


    override fun isDark() = false

    override fun initView() {
        //上传身份证正面
        UI_CardZ.setOnClickListener {
            // Set before the permission prompt, so tapping the front and then the back before an
            // image returns makes that image count as the back.
            imageTAG = 0
            rxPermissions
                .request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                .subscribe(Consumer<Boolean> {
                    // A denied permission ends the flow silently: no popup and no message.
                    if (it) {
                        XPopup.Builder(this@RealNameActivity)
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .asBottomList(
                                "选取身份证人像面",
                                arrayOf("拍照", "从相册选择"),
                                com.lxj.xpopup.interfaces.OnSelectListener { position, _ ->
                                    when (position) {
                                        // Position 0 opens the camera and 1 the gallery; both hand
                                        // the picked Uri to uploadImg, which reads the side from
                                        // imageTAG.
                                        0 -> {//拍照
                                            RxImagePicker.create().openCamera(this@RealNameActivity)
                                                .subscribe(Consumer {
                                                    uploadImg(it.uri)
                                                })
                                        }
                                        1 -> {
                                            //相册
                                            RxImagePicker.create()
                                                .openGallery(this@RealNameActivity)
                                                .subscribe(Consumer { uploadImg(it.uri) })
                                        }
                                    }
                                }).show()
                    }
                })
        }
        //上传身份证反面
        UI_CardF.setOnClickListener {
            // Mirrors the front listener except for the tag value 1 and the popup title.
            imageTAG = 1
            rxPermissions
                .request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                .subscribe(Consumer<Boolean> {
                    if (it) {
                        XPopup.Builder(this@RealNameActivity)
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .asBottomList(
                                "选取身份证国徽面",
                                arrayOf("拍照", "从相册选择"),
                                com.lxj.xpopup.interfaces.OnSelectListener { position, _ ->
                                    when (position) {
                                        0 -> {//拍照
                                            RxImagePicker.create().openCamera(this@RealNameActivity)
                                                .subscribe(Consumer {
                                                    uploadImg(it.uri)
                                                })
                                        }
                                        1 -> {
                                            //相册
                                            RxImagePicker.create()
                                                .openGallery(this@RealNameActivity)
                                                .subscribe(Consumer { uploadImg(it.uri) })
                                        }
                                    }
                                }).show()
                    }
                })
        }

        //提交认证
        UI_Submit.setOnClickListener {
            // The image checks run before the text checks, so a user with no images and empty
            // fields sees the front-image message first.
            if (!idCardZ) {
                ToastUtils.showShort("请上传身份证正面照")
                return@setOnClickListener
            }
            if (!idCardF) {
                ToastUtils.showShort("请上传身份证反面照")
                return@setOnClickListener
            }
            // Trimmed values are what get sent, so " 张三 " is submitted as "张三" and a field of only
            // spaces counts as empty.
            val nameTrim = UI_NameEdit.text.toString().trim()
            val iCardNoTrim = UI_IDCardEdit.text.toString().trim()
            if (TextUtils.isEmpty(nameTrim)) {
                ToastUtils.showShort("姓名不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(iCardNoTrim)) {
                ToastUtils.showShort("身份证号不能为空")
                return@setOnClickListener
            }
            // Paired with hideLoading in onFinish, which ApiCallback calls once the request ends.
            showLoading()
            RetrofitManager.instance.getApiService().realNameAuth(nameTrim, iCardNoTrim)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CommonHttpBean>() {
                    override fun onFinish() {
                        hideLoading()
                    }

                    override fun onSuccess(model: CommonHttpBean) {
                        // The success popup appears only when httpErrMsg returns true for the
                        // response.
                        if (httpErrMsg(model)) {
                            XPopup.Builder(this@RealNameActivity)
                                .dismissOnBackPressed(false)
                                .dismissOnTouchOutside(false)
                                .asCustom(
                                    ConfirmPopupView(
                                        this@RealNameActivity, "恭喜你，认证成功",
                                        "现在就去跟随大牛一起赚钱吧", R.drawable.ic_success_icon, {
                                            // Closes every activity, including this one, then
                                            // opens LoginActivity and signs the analytics profile
                                            // off, so the user starts from a new login.
                                            com.blankj.utilcode.util.ActivityUtils.finishAllActivities(true)
                                            com.blankj.utilcode.util.ActivityUtils.startActivity(LoginActivity::class.java)
                                            MobclickAgent.onProfileSignOff()
                                        },
                                        {}, false, "去登录"
                                    )
                                )
                                .show()
                        }
                    }
                })
        }
    }

    /**
     * 上传到服务器
     */
    @SuppressLint("CheckResult")
    private fun uploadImg(uri: Uri) {
        // hideLoading is called in the upload's onFinish, or when compression fails, so the
        // loading state spans compression and upload together.
        showLoading()
        // subscribeOn puts the compression on the computation scheduler, and observeOn runs the
        // consumer that builds the request on the io scheduler. The upload's own callbacks come
        // back on the main thread.
        Observable.create(ImageCompressor(uri))
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.computation())
            .subscribe(Consumer<File> {
                // The File is passed as the body itself, so the compressed file on disk is what
                // gets sent.
                val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), it)
                val part = MultipartBody.Part
                    .createFormData("file", URLEncoder.encode(it.name, "UTF-8"), requestBody)
                // A tag of 1 counts toward the back and any other value toward the front.
                if (imageTAG == 1) {
                    uploadCount++
                } else {
                    uploadZCount++
                }
                val paramsMap = HashMap<String, String>()
                // The tag selects both type fields. Front (0) sends imageType "10E" and ocrType
                // "0"; back (1) sends "10F" and "1".
                paramsMap["imageType"] = if (imageTAG == 0) "10E" else "10F"
                paramsMap["ocrType"] = imageTAG.toString()
                // Sent after the increment, so a second back upload sends num "2" even if the
                // first one failed.
                paramsMap["num"] = if (imageTAG == 1) uploadCount.toString() else uploadZCount.toString()
                RetrofitManager.instance.getApiService()
                    .uploadImage(paramsMap, part)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ApiCallback<RealUpImgBean>() {
                        override fun onFinish() {
                            hideLoading()
                        }

                        override fun onSuccess(model: RealUpImgBean) {
                            // Only an empty error or "505" marks the side as uploaded. "404" is
                            // ignored without any message, and any other code shows a toast and
                            // leaves the flags unchanged.
                            when (model.error) {
                                "" -> {
                                    //success
                                    when (imageTAG) {
                                        0 -> {
                                            // Only the front branch parses model.data as JSON into
                                            // RealUpImgData. The parsed name and number overwrite
                                            // whatever the user typed, and both fields stay
                                            // editable before submit.
                                            val realUpImgData: RealUpImgBean.RealUpImgData =
                                                GsonUtils.fromJson(
                                                    model.data,
                                                    RealUpImgBean.RealUpImgData::class.java
                                                )
                                            UI_NameEdit.setText(realUpImgData.name)
                                            UI_IDCardEdit.setText(realUpImgData.cardNum)
                                            UI_CardZImg.loadImage(model.path_url)
                                            idCardZ = true
                                        }
                                        1 -> {
                                            // The back upload only shows the image and sets the
                                            // flag; no text fields change.
                                            UI_CardFImg.loadImage(model.path_url)
                                            idCardF = true
                                        }
                                    }
                                }
                                "505" -> {
                                    // For "505" the image is shown and the side counts as
                                    // uploaded, but data is not parsed, so the user must type the
                                    // name and number by hand.
                                    when (imageTAG) {
                                        0 -> {
                                            UI_CardZImg.loadImage(model.path_url)
                                            idCardZ = true
                                        }
                                        1 -> {
                                            UI_CardFImg.loadImage(model.path_url)
                                            idCardF = true
                                        }
                                    }
                                }
                                "404" -> {}
                                else -> {
                                    // The raw error code is appended to the message, so code "500"
                                    // reads "服务异常.错误:500".
                                    ToastUtils.showLong("服务异常.错误:" + model.error)
                                }
                            }
                        }
                    })
            }, Consumer<Throwable> { hideLoading() })
    }

    /**
     * No refresh work is done; the screen's state lives in the flags and fields, which change only
     * through the listeners in initView.
     */
    override fun refreshData() {
    }

    /**
     * BaseActivity takes the layout from here; the synthetic view references such as UI_CardZ come
     * from this same layout.
     */
    override fun setLayout(): Int {
        return R.layout.activity_real_name
    }

    override fun setTitle(): String {
        return "实名认证"
    }
}
