/*
 * Gathers app-wide helpers that are used as plain top-level functions: masking and grouping of
 * card, phone, ID and name strings, money and date formatting, state-code labels, asset and bitmap
 * I/O, and the Alipay and WeChat payment launches. The check functions read flags and counts from
 * the same SPUtils store and, when a requirement is not met, show an XPopup dialog that leads to
 * the matching screen and return false. httpErrMsg is the shared gate for server replies: it
 * returns true only for a clean 200 reply and otherwise shows a dialog on the top activity.
 * Payment outcomes from Alipay are not returned to the caller but posted as RxEvent codes on the
 * default RxBus.
 */
package com.obtalix.katims.tool

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import app.config.ApiConfig
import com.obtalix.katims.tool.RxEvent
import com.alipay.sdk.app.PayTask
import com.blankj.rxbus.RxBus
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.entity.WeChatPayBean
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.login.LoginActivity
import com.obtalix.katims.ui.mine.AddCreditActivity
import com.obtalix.katims.ui.mine.AddDepositActivity
import com.obtalix.katims.ui.mine.RealNameActivity
import com.obtalix.katims.ui.mine.TradersPasswordActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView
import com.obtalix.katims.ui.popup.RealNamePopup
import com.lxj.xpopup.XPopup
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Shared formatters that use the device's default locale; formatDateYMDHM and formatDateYMD reuse
 * them instead of building a new one per call.
 */
private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
private val ymd = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

//拨打客服电话
fun callServiceTel(context: BaseActivity) {
    // Shows a confirm dialog with the service number; only the confirm action goes on to
    // callPhone, and cancel does nothing.
    XPopup.Builder(context)
        .asCustom(
            ConfirmPopupView(
                context, "拨打客服电话", "4000000000",
                0,
                { callPhone("4000000000", context) },
                {},
                true
            )
        )
        .show()
}

//申请权限后跳转拨号界面
fun callPhone(phoneNum: String, context: BaseActivity) {
    // If the permission is refused, the subscriber does nothing and no feedback is shown.
    RxPermissions(context).request("android.permission.CALL_PHONE").subscribe { granted ->
        if (granted) {
            // ACTION_DIAL opens the dialer with the number filled in; the user still has to place
            // the call.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phoneNum")
            ActivityUtils.startActivity(intent)
        }
    }
}

/**
 * 跳转微信
 */
fun skipWechat() {
    try {
        // Builds an explicit launcher intent for the WeChat package, so it opens that app's main
        // screen rather than any chooser.
        val intent = Intent(Intent.ACTION_MAIN)
        val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // Needed because ActivityUtils may start the activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.component = cmp
        ActivityUtils.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        MobclickAgent.reportError(Utils.getApp(), e)
        ToastUtils.showShort("检查到您手机没有安装微信，请安装后使用该功能")
    }
}

/**
 * 银行卡号格式化
 */
fun formatCardNumber(number: String): String {
    // Strings of 8 characters or fewer come back unchanged; longer ones get two spaces before
    // every fourth character, e.g. "1234567890" becomes "1234  5678  90".
    if (number.length > 8) {
        var result = ""
        number.toCharArray().forEachIndexed { i, c ->
            if (i % 4 == 0 && i > 0) result += "  "
            result += c
        }
        return result
    }
    return number
}

/**
 * 银行卡号格式化，除后四位外用*代替
 */
fun formatCardNumberStar(number: String): String {
    // Masks everything except the last four characters before grouping, so a 16-digit number
    // becomes "****  ****  ****  1234". With fewer than four characters the end index is zero or
    // negative and nothing is masked.
    return formatCardNumber(stringStar(number, 0, number.length - 4))
}

//用户名格式化，首字之后用*代替
fun starOfName(name: String): String {
    // Keeps only the first character, e.g. "Alice" becomes "A****".
    return stringStar(name, 1, name.length)
}

//idcard格式化，中间用乘号代替
fun starOfIDCard(idCard: String): String {
    // Keeps the first two and last two characters and masks the rest.
    return stringStar(idCard, 2, idCard.length - 2)
}

//phone格式化，中间用*代替
fun starOfPhone(phone: String): String {
    // Keeps the first three and last four characters, e.g. "13812345678" becomes "138****5678".
    return stringStar(phone, 3, phone.length - 4)
}

/**
 * 字符串格式化
 */
fun stringStar(oldStr: String, start: Int, end: Int, replace: Char = '*'): String {
    // Replaces each character whose index is in the half-open range [start, end) with the
    // replacement char, so an empty or inverted range leaves the string as is.
    val buffer = StringBuffer()
    val chars = oldStr.toCharArray()
    if (!TextUtils.isEmpty(oldStr)) {
        for (index in chars.indices) {
            if (start <= index && end > index) {
                buffer.append(replace)
            } else {
                buffer.append(chars[index])
            }
        }
        return buffer.toString()
    }
    // An empty input yields an empty string.
    return buffer.append("").toString()
}

/**
 * 返回的apiStatus信息
 */
fun httpErrMsg(bean: CommonHttpBean): Boolean {
    // Returns true only when there is no error text and the status is 200; every other case shows
    // a dialog on the current top activity and returns false.
    if (bean.error.isNullOrEmpty()) {
        if (bean.apistatus == 200) return true
    }
    when (bean.apistatus) {
        // A 200 status that still carries error text is treated as a failure and shows that text.
        200 -> XPopup.Builder(ActivityUtils.getTopActivity())
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(
                ConfirmPopupView(
                    ActivityUtils.getTopActivity(),
                    "操作失败",
                    bean.error ?: "",
                    0,
                    {},
                    {},
                    false
                )
            )
            .show()
        500 -> XPopup.Builder(ActivityUtils.getTopActivity())
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(
                ConfirmPopupView(
                    ActivityUtils.getTopActivity(),
                    "操作失败",
                    bean.error ?: "",
                    0,
                    {},
                    {},
                    false
                )
            )
            .show()

        // Confirming clears the whole activity stack, opens the login screen and signs the
        // analytics profile out.
        501 -> XPopup.Builder(ActivityUtils.getTopActivity())
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(
                ConfirmPopupView(
                    ActivityUtils.getTopActivity(),
                    "重新登录",
                    bean.error ?: "",
                    0,
                    {
                        ActivityUtils.finishAllActivities(true)
                        ActivityUtils.startActivity(LoginActivity::class.java)
                        MobclickAgent.onProfileSignOff()
                    },
                    {},
                    false
                )
            ).show()

        // Confirming opens the URL from ApiConfig.getJumpUrl in whatever app handles ACTION_VIEW.
        502 -> XPopup.Builder(ActivityUtils.getTopActivity())
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(
                ConfirmPopupView(
                    ActivityUtils.getTopActivity(),
                    "发现更新",
                    bean.error ?: "",
                    0,
                    {
                        ActivityUtils.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ApiConfig.getJumpUrl())))
                    },
                    {},
                    false
                )
            ).show()

        else -> XPopup.Builder(ActivityUtils.getTopActivity())
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(
                ConfirmPopupView(
                    ActivityUtils.getTopActivity(),
                    "操作失败",
                    "错误code:${bean.apistatus}",
                    0,
                    {},
                    {},
                    false
                )
            )
            .show()
    }
    return false
}

/**
 * 计划状态
 */
fun formatPlanState(code: String): String {
    // The code is uppercased first, so "10b" and "10B" both map to the same label; unknown codes
    // give an empty string.
    return when (code.uppercase(Locale.getDefault())) {
        "10A" -> "初始化"
        "10B" -> "成功"
        "10J" -> "未支付"
        "10L" -> "方案已删除"
        "10Y" -> "已补单"
        "70A" -> "失败"
        else -> ""
    }
}

/**
 * 委托状态
 */
fun formatCashState(code: String): String {
    // Same matching as formatPlanState but with a different label set; "-1" is unaffected by
    // uppercasing.
    return when (code.uppercase(Locale.getDefault())) {
        "10A" -> "待执行"
        "10B" -> "执行中"
        "10C" -> "已取消"
        "10D" -> "执行失败"
        "10E" -> "执行完成"
        "-1" -> "已删除"
        else -> ""
    }
}

/**
 * decimalFormat
 */
val decimalFormat = DecimalFormat(",##0.##")
/**
 * Groups thousands and drops trailing zero decimals, e.g. 1234.5 gives "1,234.5" and 1234.0 gives
 * "1,234".
 */
fun decimalFormatMoneyHide(value: Double): String {
    return decimalFormat.format(value)
}

/**
 * decimalFormat
 */
fun decimalFormatMoneyHide(value: String): String {
    // A string that does not parse as a number throws NumberFormatException to the caller.
    return decimalFormat.format(value.toDouble())
}

/**
 * decimalFormat
 */
val decimalFormat2 = DecimalFormat(",##0.00")

/**
 * Always prints two decimals, e.g. "1234.5" gives "1,234.50"; non-numeric input throws
 * NumberFormatException.
 */
fun decimalFormatMoneyShow(value: String): String {
    return decimalFormat2.format(value.toDouble())
}

/**
 * 读取assets文件
 */
fun readerFileToString(fileName: String): String {
    val stringBuilder = StringBuilder()
    val assetsManager = Utils.getApp().assets
    // assets.open runs before the try block, so a missing asset throws IOException to the caller
    // instead of being logged.
    val reader = BufferedReader(InputStreamReader(assetsManager.open(fileName)))
    try {
        while (true) {
            // readLine strips line endings, so the lines are joined with no separators between
            // them.
            val line = reader.readLine() ?: break
            stringBuilder.append(line)
        }
    } catch (e: IOException) {
        LogUtils.e("文件读取错误" + e.message)
    } finally {
        // The reader is closed whether reading succeeded or failed.
        reader.close()
    }
    return stringBuilder.toString()
}

/**
 * Date转String yyyy-MM-dd HH:mm
 */
fun formatDateYMDHM(time: Long): String {
    return sdf.format(time)
}

/**
 * Date转String yyyy-MM-dd
 */
fun formatDateYMD(time: Long): String {
    return ymd.format(time)
}

/**
 * Bitmap转file
 */
@Throws(IOException::class)
fun saveBitmapFile(bitmap: Bitmap, path: String): File {
    val file = File(path)
    // If the file cannot be opened, written or compressed to, the IOException goes to the caller.
    val bos = BufferedOutputStream(FileOutputStream(file))
    try {
        // Writes JPEG at quality 80; a false return from compress is turned into an IOException so
        // the caller never receives a file that was not written.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)) throw IOException("图片压缩失败")
        bos.flush()
    } catch (e: Exception) {
        e.printStackTrace()
        // The exception is logged and rethrown, and finally still closes the stream.
        throw e
    } finally {
        bos.close()
    }
    return file
}

//检查交易密码
fun checkTransPW(activity: BaseActivity): Boolean {
    // A missing flag reads as false, so a user with no stored status is asked to set a trade
    // password.
    return if (!SPUtils.getInstance("卡时代").getBoolean("sp_trans_pw_status")) {
        XPopup.Builder(activity).dismissOnTouchOutside(false).dismissOnBackPressed(false)
            .asCustom(
                ConfirmPopupView(
                    activity, "您还没有设置交易密码", "是否需要设置",
                    0,
                    { ActivityUtils.startActivity(TradersPasswordActivity::class.java) },
                    {},
                    true,
                    "去设置"
                )
            ).show()
        false
    } else true
}

//检查实名认证
fun checkRealName(context: BaseActivity): Boolean {
    return if (SPUtils.getInstance("卡时代").getBoolean("sp_read_state", false)) true
    else {
        // This popup, unlike the other checks, can be dismissed by tapping outside or pressing
        // back.
        XPopup.Builder(context).dismissOnTouchOutside(true).dismissOnBackPressed(true)
            .asCustom(
                RealNamePopup(context){
                    // Started for a result with request code 201, so the calling activity receives
                    // the outcome in its result callback.
                    ActivityUtils.startActivityForResult(context, RealNameActivity::class.java, 201)
                }
            ).show()
        false
    }
}

//检查是否绑定信用卡
fun checkCreditCard(activity: BaseActivity, number: Int = 1): Boolean {
    // The stored count must reach the requested number; the dialog text includes that number, e.g.
    // checkCreditCard(activity, 2) asks for two cards.
    return if (SPUtils.getInstance("卡时代")
            .getInt("sp_credit_card_num") < number
    ) {
        XPopup.Builder(activity).dismissOnTouchOutside(false).dismissOnBackPressed(false)
            .asCustom(
                ConfirmPopupView(
                    activity, "您还没有绑定${number}张信用卡", "请先绑定${number}张信用卡",
                    0,
                    { ActivityUtils.startActivity(AddCreditActivity::class.java) },
                    {},
                    true,
                    "去绑定"
                )
            ).show()
        false
    } else true
}

//检查是否绑定储蓄卡
fun checkDebitCard(activity: BaseActivity): Boolean {
    // At least one saved debit card is required.
    return if (SPUtils.getInstance("卡时代").getInt("sp_debit_card_num") < 1) {
        XPopup.Builder(activity).dismissOnTouchOutside(false).dismissOnBackPressed(false)
            .asCustom(
                ConfirmPopupView(
                    activity, "您还没有绑定储蓄卡", "请先绑定储蓄卡",
                    0,
                    { ActivityUtils.startActivity(AddDepositActivity::class.java) },
                    {},
                    true,
                    "去绑定"
                )
            ).show()
        false
    } else true
}

/**
 * 当天24点的时间戳
 */
fun getTimesnight(): Long {
    val cal = Calendar.getInstance()
    // Setting the hour to 24 rolls the lenient Calendar over to 00:00 of the next day, so the
    // result is the next local midnight once minutes, seconds and milliseconds are cleared.
    cal.set(Calendar.HOUR_OF_DAY, 24)// 24点
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.MILLISECOND, 0)
    return cal.timeInMillis
}

/**
 * 调用支付宝支付
 */
fun payByAliPay(activity: BaseActivity, orderInfo: String?, type: String) {
    // The loading indicator is shown only after the install check passes, so the early return
    // leaves the screen untouched.
    if (!checkAliPayInstalled(activity)) {
        ToastUtils.showShort("没有安装支付宝")
        return
    }
    activity.showLoading()
    // payV2 blocks until the payment UI finishes, so it runs on an io thread and its result is
    // delivered on the main thread.
    Observable.create<Map<String, String>> { emitter ->
        val aliPay = PayTask(activity)
        emitter.onNext(aliPay.payV2(orderInfo, true))
        emitter.onComplete()
    }.observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(object : Observer<Map<String, String>> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(payResult: Map<String, String>) {
                // The result is reported only through RxBus: 9000 logs an analytics event and
                // posts code 0, 6001 posts code -2, and every other status posts code -1.
                when (payResult["resultStatus"]) {
                    "8000" ->
                        RxBus.getDefault().post(RxEvent().apply { code = -1 })
                    "9000" -> {
                        MobclickAgent.onEvent(
                            activity, "um_event_charge_alipay", mapOf(
                                Pair(
                                    "金额",
                                    ""
                                )
                            )
                        )
                        RxBus.getDefault().post(RxEvent().apply { code = 0 })
                    }
                    "4000" ->
                        RxBus.getDefault().post(RxEvent().apply { code = -1 })
                    "5000" ->
                        RxBus.getDefault().post(RxEvent().apply { code = -1 })
                    "6001" ->
                        RxBus.getDefault().post(RxEvent().apply { code = -2 })
                    "6002" ->
                        RxBus.getDefault().post(RxEvent().apply { code = -1 })
                    "6004" ->
                        RxBus.getDefault().post(RxEvent().apply { code = -1 })
                    else -> RxBus.getDefault().post(RxEvent().apply { code = -1 })
                }
            }

            // onError posts -1 and then calls onComplete so the loading indicator is hidden on
            // failure too.
            override fun onError(e: Throwable) {
                RxBus.getDefault().post(RxEvent().apply { code = -1 })
                onComplete()
            }

            // Runs after onNext on success, so loading stays visible until the result has been
            // posted.
            override fun onComplete() {
                activity.hideLoading()
            }
        })
}

/**
 * 检查是否安装支付宝
 */
fun checkAliPayInstalled(context: Context): Boolean {
    // Checks whether any installed activity can handle the alipays scheme; null from
    // resolveActivity means none can.
    val uri = Uri.parse("alipays://platformapi/startApp")
    val intent = Intent(Intent.ACTION_VIEW, uri)
    val componentName = intent.resolveActivity(context.packageManager)
    return componentName != null
}

/**
 * 调用微信支付
 */
fun payWeChat(activity: BaseActivity, payInfo: String?, type: String) {
    // Uses the Umeng share API to check for WeChat and stops early with a toast if it is absent.
    if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
        ToastUtils.showShort("没有安装微信")
        return
    }
    activity.showLoading()
    // payInfo is parsed as JSON into WeChatPayBean, and its appid is used both to create the API
    // object and in the request.
    val bean = GsonUtils.fromJson(payInfo, WeChatPayBean::class.java)
    val api: IWXAPI = WXAPIFactory.createWXAPI(activity, bean.appid)
    val request = PayReq().apply {
        appId = bean.appid
        partnerId = bean.partnerid
        prepayId = bean.prepayid
        nonceStr = bean.noncestr
        timeStamp = bean.timestamp    //字符串类型
        packageValue = bean.packageX
        sign = bean.sign
        // The type argument is carried in the request's extData.
        extData = type
    }
    // sendReq only hands the request to WeChat; this function receives no payment result itself.
    api.sendReq(request)
}
