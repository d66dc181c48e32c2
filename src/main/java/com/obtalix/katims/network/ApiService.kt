package com.obtalix.katims.network

import com.obtalix.katims.entity.AnalysisBean
import com.obtalix.katims.entity.AuditCommonHttpBean
import com.obtalix.katims.entity.BusinessCentreBean
import com.obtalix.katims.entity.CardBackBean
import com.obtalix.katims.entity.CashAiCardListBean
import com.obtalix.katims.entity.CashBean
import com.obtalix.katims.entity.CashDescBean
import com.obtalix.katims.entity.CashListBean
import com.obtalix.katims.entity.ChannelBean
import com.obtalix.katims.entity.CheckStatusBean
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.entity.CreatePlanBean
import com.obtalix.katims.entity.FounderBean
import com.obtalix.katims.entity.FriendBean
import com.obtalix.katims.entity.HomeDataBean
import com.obtalix.katims.entity.HomeFragmentBean
import com.obtalix.katims.entity.HttpCardListBean
import com.obtalix.katims.entity.HttpPlanBean
import com.obtalix.katims.entity.LoginBean
import com.obtalix.katims.entity.MemberUpBean
import com.obtalix.katims.entity.MineBean
import com.obtalix.katims.entity.MoreBean
import com.obtalix.katims.entity.MsgBean
import com.obtalix.katims.entity.PayBean
import com.obtalix.katims.entity.PlanCardBean
import com.obtalix.katims.entity.ProfitBean
import com.obtalix.katims.entity.PyramidBean
import com.obtalix.katims.entity.RealUpImgBean
import com.obtalix.katims.entity.SecurityInfoBean
import com.obtalix.katims.entity.SuppliesBean
import com.obtalix.katims.entity.TransTypeBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * The app's HTTP API. Every path is relative to the base URL (ending in /v1/) and every call
 * is a POST; passwords are sent as lower-case MD5 hex strings.
 */
interface ApiService {

    // ---- Account ----

    /** Signs in with phone number and password. */
    @FormUrlEncoded
    @POST("login")
    fun login(@Field("phone") phone: String, @Field("password") password: String): Observable<LoginBean>

    /** Registers a new account with the referrer's phone and the SMS code. */
    @FormUrlEncoded
    @POST("register")
    fun register(@Field("phone") phone: String, @Field("password") password: String, @Field("inviter") inviter: String, @Field("name") name: String, @Field("code") code: String): Observable<CommonHttpBean>

    /** Sets a new login password with the SMS code. */
    @FormUrlEncoded
    @POST("resetPassword")
    fun resetPassword(@Field("phone") phone: String, @Field("password") password: String, @Field("code") code: String): Observable<CommonHttpBean>

    /** Changes the login password of the signed-in account, given the old one. */
    @FormUrlEncoded
    @POST("updatePassword")
    fun updatePassword(@Field("oldPassword") oldPassword: String, @Field("password") password: String): Observable<CommonHttpBean>

    /** Sends an SMS verification code to the phone (type 1: own account, 2: other number). */
    @FormUrlEncoded
    @POST("sendSmsCode")
    fun sendSmsCode(@Field("phone") phone: String, @Field("type") type: Int): Observable<CommonHttpBean>

    /** Signs out. */
    @POST("logout")
    fun logout(): Observable<CommonHttpBean>

    /** Changes the account's phone number (type 1: with old and new code, 2: with identity data). */
    @FormUrlEncoded
    @POST("updateAccount")
    fun updateAccount(@Field("type") type: Int, @Field("phone") phone: String, @Field("code") code: String, @Field("oldCode") oldCode: String, @Field("name") name: String, @Field("idCard") idCard: String, @Field("bankCard") bankCard: String, @Field("bankPhone") bankPhone: String): Observable<CommonHttpBean>

    /** Sets the trade password with the SMS code. */
    @FormUrlEncoded
    @POST("setTradePassword")
    fun setTradePassword(@Field("password") password: String, @Field("phone") phone: String, @Field("code") code: String): Observable<CommonHttpBean>

    /** Verifies the real name against the ID card number. */
    @FormUrlEncoded
    @POST("realNameAuth")
    fun realNameAuth(@Field("name") name: String, @Field("idCard") idCard: String): Observable<CommonHttpBean>

    /** Uploads an image (avatar, ID card side or feedback picture, told apart by imageType). */
    @Multipart
    @POST("uploadImage")
    fun uploadImage(@PartMap params: Map<String, String>, @Part file: MultipartBody.Part): Observable<RealUpImgBean>

    /** Lists the account's security settings. */
    @POST("getSecurityInfo")
    fun getSecurityInfo(): Observable<SecurityInfoBean>

    /** Sends feedback text with an optional image URL. */
    @FormUrlEncoded
    @POST("feedback")
    fun feedback(@Field("content") content: String, @Field("imgUrl") imgUrl: String): Observable<CommonHttpBean>

    // ---- Main tabs ----

    /** Loads the home tab. */
    @POST("getHomeData")
    fun getHomeData(): Observable<HomeDataBean>

    /** Loads the mine tab. */
    @POST("getMineData")
    fun getMineData(): Observable<MineBean>

    /** Loads the plan tab. */
    @POST("getPlanData")
    fun getPlanData(): Observable<HttpPlanBean>

    /** Claims a red package by id, or all of them with "all". */
    @FormUrlEncoded
    @POST("receiveRedPackage")
    fun receiveRedPackage(@Field("id") id: String): Observable<CommonHttpBean>

    /** Loads the bank services list. */
    @POST("getBankService")
    fun getBankService(): Observable<HomeFragmentBean>

    /** Loads the founders list. */
    @POST("getFounderList")
    fun getFounderList(): Observable<FounderBean>

    /** Loads the business centres list. */
    @POST("getBusinessCentre")
    fun getBusinessCentre(): Observable<BusinessCentreBean>

    /** Loads the more-services data. */
    @POST("getMoreBean")
    fun getMoreBean(): Observable<MoreBean>

    /** Loads the system, friend and earnings messages. */
    @POST("getMsgData")
    fun getMsgData(): Observable<MsgBean>

    /** Loads the promotion centre's posts (cmslist). */
    @POST("getSupplies")
    fun getSupplies(): Observable<SuppliesBean>

    // ---- Friends, membership, earnings ----

    /** Loads the own friends lists and counts. */
    @POST("FriendList")
    fun getMyFriendList(): Observable<FriendBean>

    /** Loads the friends of the friend with this phone. */
    @FormUrlEncoded
    @POST("getFriendList")
    fun getFriendList(@Field("phone") phone: String): Observable<FriendBean>

    /** Loads the own team: the referrer (mer), the higher-up (agent) and the counselor (gj). */
    @POST("getPyramid")
    fun getPyramid(): Observable<PyramidBean>

    /** Registers a friend face to face with the SMS code sent to the friend's phone. */
    @FormUrlEncoded
    @POST("registerFaceToFace")
    fun registerFaceToFace(@Field("mobile") mobile: String, @Field("name") name: String, @Field("account") account: String, @Field("type") type: String, @Field("verifyCode") verifyCode: String): Observable<CommonHttpBean>

    /** Loads the membership upgrade info. */
    @FormUrlEncoded
    @POST("memberUp")
    fun memberUp(@Field("type") type: Int): Observable<MemberUpBean>

    /** Orders a membership payment ("z" Alipay, "w" WeChat). */
    @FormUrlEncoded
    @POST("memberPay")
    fun memberPay(@Field("type") type: Int, @Field("payWay") payWay: String): Observable<PayBean>

    /** Loads the earnings summary. */
    @POST("getProifitList")
    fun getProfitList(): Observable<ProfitBean>

    /** Loads the earnings of one day. */
    @FormUrlEncoded
    @POST("getDayProfit")
    fun getDayProfit(@Field("time") time: String): Observable<ProfitBean>

    /** Loads the withdrawal info for the available amount. */
    @FormUrlEncoded
    @POST("getWithdrawInfo")
    fun getWithdrawInfo(@Field("money") money: String): Observable<CashBean>

    /** Withdraws earnings with the trade password. */
    @FormUrlEncoded
    @POST("withdraw")
    fun withdraw(@Field("money") money: String, @Field("password") password: String): Observable<CashBean>

    /** Lists past withdrawals. */
    @POST("getCashList")
    fun getCashList(): Observable<CashListBean>

    /** Lists the transaction types. */
    @POST("getTransTypes")
    fun getTransTypes(): Observable<TransTypeBean>

    /** Lists transactions of a month and type. */
    @FormUrlEncoded
    @POST("getTransactionList")
    fun getTransactionList(@Field("date") date: String, @Field("type") type: String): Observable<TransTypeBean>

    // ---- Cards and channels ----

    /** Binds a debit card, or a credit card with its limit, billing and repayment days when kind is "credit" (AddCreditActivity). */
    @FormUrlEncoded
    @POST("bindCard")
    fun bindCard(@Field("phone") phone: String, @Field("requestId") requestId: Int, @Field("cardNumber") cardNumber: String, @Field("kind") kind: String = "debit",
                 @Field("limitMoney") limitMoney: String = "", @Field("billDay") billDay: String = "", @Field("repaymentDay") repaymentDay: String = ""): Observable<CardBackBean>

    /** Lists the bound credit cards. */
    @POST("getCreditCardList")
    fun getCreditCardList(): Observable<HttpCardListBean>

    /** Sends the SMS code that opens a payment channel for a card. */
    @FormUrlEncoded
    @POST("sendOpenChannelSms")
    fun sendOpenChannelSms(@Field("cardId") cardId: String, @Field("acqNo") acqNo: String): Observable<ChannelBean>

    /** Opens a payment channel for a card with the SMS code. */
    @FormUrlEncoded
    @POST("openChannelBySms")
    fun openChannelBySms(@Field("code") code: String, @Field("orderNo") orderNo: String, @Field("cardId") cardId: String, @Field("acqNo") acqNo: String): Observable<CommonHttpBean>

    // ---- Plans ----

    /** Loads the cards a plan can be made for. */
    @POST("getPlanCardInfo")
    fun getPlanCardInfo(): Observable<PlanCardBean>

    /** Computes a repayment plan preview. */
    @FormUrlEncoded
    @POST("calculatePlan")
    fun calculatePlan(@Field("areaCode") areaCode: String, @Field("amount") amount: String, @Field("dates") dates: String, @Field("bankAccount") bankAccount: String, @Field("frequency") frequency: Int, @Field("cardId") cardId: String, @Field("rateType") rateType: String): Observable<CreatePlanBean>

    /** Submits a computed repayment plan with the trade password. */
    @FormUrlEncoded
    @POST("submitPlan")
    fun submitPlan(@Field("areaCode") areaCode: String, @Field("acqCode") acqCode: String, @Field("amount") amount: String, @Field("total") total: String, @Field("list") list: String, @Field("rate") rate: String, @Field("startDate") startDate: String, @Field("password") password: String, @Field("rateMoney") rateMoney: String, @Field("timesMoney") timesMoney: String, @Field("totalFee") totalFee: String, @Field("freeFee") freeFee: String, @Field("frequency") frequency: String): Observable<CommonHttpBean>

    /** Loads one plan. */
    @FormUrlEncoded
    @POST("getPlanDetail")
    fun getPlanDetail(@Field("planId") planId: String): Observable<CreatePlanBean>

    /** Cancels or deletes a plan. */
    @FormUrlEncoded
    @POST("deletePlan")
    fun deletePlan(@Field("planId") planId: String): Observable<CommonHttpBean>

    /** Loads the plan analysis charts. */
    @POST("AnalysisCluePlanSN")
    fun getPlanAnalysis(): Observable<AnalysisBean>

    // ---- Cash out ----

    /** Lists the quick cash-out records. */
    @POST("getCashDescList")
    fun getCashDescList(): Observable<CashDescBean>

    /** Lists the smart cash-out records. */
    @POST("getCashOutAiDesc")
    fun getCashOutAiDesc(): Observable<CashDescBean>

    /** Loads the cards for smart cash-out. */
    @POST("getCashAiInfo")
    fun getCashAiInfo(): Observable<CashAiCardListBean>

    /** Checks the smart cash-out cards' channel status. */
    @FormUrlEncoded
    @POST("checkStatus")
    fun checkStatus(@Field("outAccount") outAccount: String, @Field("inAccount") inAccount: String, @Field("money") money: String, @Field("addr") addr: String): Observable<CheckStatusBean>

    /** Lists the payment channels for an amount and card. */
    @FormUrlEncoded
    @POST("getChannelList")
    fun getChannelList(@Field("money") money: String, @Field("cardId") cardId: String): Observable<ChannelBean>

    /** Checks whether a card's channel is open. */
    @FormUrlEncoded
    @POST("checkChannelStatus")
    fun checkChannelStatus(@Field("bankAccount") bankAccount: String, @Field("acqCode") acqCode: String, @Field("money") money: String): Observable<CheckStatusBean>

    /** Verifies the trade password; given channel, card, amount and place it also starts the payment. */
    @FormUrlEncoded
    @POST("verifyPayPassword")
    fun verifyPayPassword(@Field("password") password: String, @Field("acqNo") acqNo: String, @Field("cardId") cardId: String, @Field("money") money: String, @Field("addr") addr: String): Observable<ChannelBean>

    /** Sends the SMS code for a payment. */
    @FormUrlEncoded
    @POST("sendPaySms")
    fun sendPaySms(@Field("cardId") cardId: String, @Field("acqNo") acqNo: String, @Field("money") money: String, @Field("addr") addr: String): Observable<ChannelBean>

    /** Completes a payment with the SMS code. */
    @FormUrlEncoded
    @POST("submitPayBySms")
    fun submitPayBySms(@Field("code") code: String, @Field("orderNo") orderNo: String, @Field("addr") addr: String, @Field("money") money: String, @Field("acqNo") acqNo: String, @Field("cardId") cardId: String): Observable<CommonHttpBean>

    // ---- Audit shell ----

    /** Lists the academy events; type "1" only those the user signed up for (AuditAcademyListActivity). */
    @FormUrlEncoded
    @POST("getSchoolList")
    fun getSchoolList(@Field("type") type: String = ""): Observable<AuditCommonHttpBean>

    /** Lists the news. */
    @POST("getNewList")
    fun getNewList(): Observable<AuditCommonHttpBean>

    /** Loads the profile header. */
    @POST("getAndroidIndex")
    fun getAndroidIndex(): Observable<AuditCommonHttpBean>

    /** Lists the questions. */
    @POST("getQuestionList")
    fun getQuestionList(): Observable<AuditCommonHttpBean>

    /** Lists the collected ("2") or subscribed ("1") news. */
    @FormUrlEncoded
    @POST("getCollectList")
    fun getCollectList(@Field("type") type: String): Observable<AuditCommonHttpBean>

    /** Collects ("2") or subscribes to ("1") a news item. */
    @FormUrlEncoded
    @POST("collectOrSubscribe")
    fun collectOrSubscribe(@Field("remack") remack: String, @Field("type") type: String, @Field("uniquekey") uniquekey: String): Observable<AuditCommonHttpBean>

    /** Lists the users followed ("1") or the followers ("2"). */
    @FormUrlEncoded
    @POST("getAttentionList")
    fun getAttentionList(@Field("type") type: String): Observable<AuditCommonHttpBean>

    /** Follows or unfollows ("2") a user. */
    @FormUrlEncoded
    @POST("setAttention")
    fun setAttention(@Field("merchantId") merchantId: String, @Field("type") type: String): Observable<AuditCommonHttpBean>

    /** Loads a question with its answers. */
    @FormUrlEncoded
    @POST("getAuditQuestionsDesc")
    fun getAuditQuestionsDesc(@Field("id") id: String): Observable<AuditCommonHttpBean>

    /** Posts a question (type "1") or an answer to a question (type "2"). */
    @FormUrlEncoded
    @POST("postAuditQuestions")
    fun postAuditQuestions(@Field("title") title: String, @Field("content") content: String, @Field("type") type: String, @Field("id") id: String): Observable<AuditCommonHttpBean>

    /** Sets an answer author's following count. */
    @FormUrlEncoded
    @POST("postAuditFollowing")
    fun postAuditFollowing(@Field("merchantId") merchantId: String, @Field("following") following: String): Observable<AuditCommonHttpBean>

    /** Signs up for (or cancels) an academy course. */
    @FormUrlEncoded
    @POST("updateAuditState")
    fun updateAuditState(@Field("state") state: String, @Field("id") id: String): Observable<AuditCommonHttpBean>
}
