/*
 * Holds the app's server settings in one singleton. A mutable environment number, set through
 * setEnvironment, picks the API base address, and a JVM system property can override that choice.
 * Page and image addresses are fixed strings, and a lookup turns a user level into a role label.
 */
package app.config

import com.blankj.utilcode.util.SPUtils

/**
 * API环境配置
 * 0  :   本地环境
 * 1 ：   本地环境
 * 2  :   测试环境
 * 其他 :   生产环境
 *
 */
object ApiConfig {

    // 切换API环境
    private var environment = 3
    private var debugEnabled = false
    private var forceUpdate = false

    /**
     * Reads the current user id from shared preferences on every call, so the link always carries
     * whichever id was stored last. The account is inserted exactly as given.
     */
    fun buildRegisterUrl(account:String):String{
        return "https://www.service.example/register?phone=${account}&id=${SPUtils.getInstance("卡时代").getString("sp_cur_id")}"
    }

    /**
     * Takes effect on the next getApiBaseUrl call; addresses returned earlier are not changed.
     */
    fun setEnvironment(environment: Int) {
        this.environment = environment
    }

    fun isDebugEnabled(): Boolean {
        return debugEnabled
    }

    fun isForceUpdate(): Boolean {
        return forceUpdate
    }

    /**
     * 获取不同环境API地址
     */
    fun getApiBaseUrl(): String {
        // The system property katims.api.url, where set, points the app at another server (the stub server).
        System.getProperty("katims.api.url")?.let { return it }

        // Because the result starts as the production address, any environment number with no
        // branch, such as 7, returns the same value as 3.
        var baseUrl = "https://api.service.example/v1/"
        when (environment) {
            0 -> {
                baseUrl = "http://192.168.18.56:8080/v1/"
            }
            1 -> {
                baseUrl = "http://192.168.18.188:8082/v1/"
            }
            2 -> {
                baseUrl = "https://api-test.service.example/v1/"
            }
            3 -> {
                baseUrl = "https://api.service.example/v1/"
            }
        }
        return baseUrl
    }

    /**
     * 服务列表页面地址
     */
    fun getServiceListUrl(): String {
        return "https://www.service.example/serviceList"
    }

    /**
     * 会员角色类型
     * 1免费用户，2经理(未激活)，3经理，其他按免费用户处理
     */
    fun getUserRoleName(level:Int):String{
        // Level 0, which is the DBUser column default, gets the same label as level 1, and so do
        // unknown levels such as 4.
        return when(level){
            1 -> {"免费用户"}
            2 -> {"经理(未激活)"}
            3 -> {"经理"}
            else -> {"免费用户"}
        }
    }

    /**
     * 分享对应图片
     */
    fun getShareImageUrl():String{
        return "http://oss.service.example/img/api/share/share-a.png"
    }

    /**
     * 微信二维码图片
     */
    fun getWechatQrUrl():String{
        return "http://img.service.example/img/api/common/other/wxgzh.png"
    }

    /**
     * secret1 页面地址
     */
    fun getSecretUrl() : String {
        return "https://www.service.example/secret1"
    }

    /**
     * 跳转页面地址
     */
    fun getJumpUrl(): String {
        return "https://www.service.example/jump"
    }

}
