/*
 * Shows one repayment plan in one of two modes: a preview of a plan not yet created, built from
 * intent extras, or an existing plan fetched from the server by id. initData reads the "type"
 * extra to pick the mode and fills the header views. In preview mode it also stores the plan.
 * initView wires the pull-to-refresh list and the review button. refreshData either parses the
 * plan's items locally or calls getPlanData, which replaces createPlanBean, the header and the
 * list together. In preview mode refreshData reads createPlanBean, which only initData sets.
 */
package com.obtalix.katims.ui.core

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.obtalix.katims.R
import com.obtalix.katims.adapter.PlanDetailsAdapter
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.entity.CreatePlanBean
import com.obtalix.katims.entity.PlanCardBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.decimalFormatMoneyHide
import com.obtalix.katims.tool.decimalFormatMoneyShow
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView
import kotlinx.android.synthetic.main.activity_plan_desc.*
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.image.loadImage

class PlanDescActivity: BaseActivity() {

    override fun isDark(): Boolean = false


    override fun setLayout(): Int {
        return R.layout.activity_plan_desc
    }

    override fun setTitle(): String {
        return "方案详情"
    }

    private var typePage = 0  // 0: preview of a new plan, otherwise: plan loaded by planId
    /**
     * Set only in preview mode, where it supplies the card header; a loaded plan takes its card
     * data from the detail response instead.
     */
    private lateinit var cardBean : PlanCardBean.CardBean
    /**
     * Set in initData only for a preview. For a loaded plan it is set only when a valid detail
     * response arrives; refreshData reads it, and the review click does nothing until it is set.
     */
    private lateinit var createPlanBean : CreatePlanBean

    /**
     * Built over dataList in initView; both refresh paths clear and refill dataList in place and
     * then notify, so the adapter never needs a new list.
     */
    lateinit var planDetailsAdapter: PlanDetailsAdapter
    private val dataList =  ArrayList<CreatePlanBean.PlanItemBean>()

    /**
     * Stays empty in preview mode; in loaded mode initData fills it from the "data" extra and
     * getPlanData sends it unchanged.
     */
    private var planId = ""

    override fun initView() {
        planDetailsAdapter = PlanDetailsAdapter(dataList)
        UI_SwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white)
        UI_SwipeRefreshLayout.setColorSchemeResources(R.color.primary)

        // Every swipe goes through refreshData, so it follows the same mode split as the first
        // load.
        UI_SwipeRefreshLayout.run {
            setOnRefreshListener { refreshData() }
            isRefreshing = false
        }

        UI_RecyclerView.run {
            adapter = planDetailsAdapter
            layoutManager = LinearLayoutManager(this@PlanDescActivity)
        }

        UI_Review.setOnClickListener { v: View? ->
            if (!::createPlanBean.isInitialized) return@setOnClickListener
            val builder = XPopup.Builder(this@PlanDescActivity)
            var content = "您确定取消该方案吗？取消方案后，已消费金额（不包含已产生手续费）将在十分钟之内退还至您的信用卡。"
            // The status is uppercased before matching, so "10a" also matches "10A". Statuses 10A
            // and 10B get the cancel-and-refund wording; 10C, 10D and any other status get the
            // delete wording. The starting value of content is always overwritten here.
            when (createPlanBean.status.toUpperCase()) {
                "10A"->  content = "您确定取消该方案吗？取消方案后，已消费金额（不包含已产生手续费）将在十分钟之内退还至您的信用卡。"
                "10B"-> content = "您确定取消该方案吗？取消方案后，已消费金额（不包含已产生手续费）将在十分钟之内退还至您的信用卡。"
                "10C"->content = "您确定要删除该方案吗?删除后将无法查看该方案。"
                "10D"->content = "您确定要删除该方案吗?删除后将无法查看该方案。"
                else ->content = "您确定要删除该方案吗?删除后将无法查看该方案。"
            }
                // The first lambda holds the delete request for createPlanBean.planId; the second
                // does nothing.
                val dialog = ConfirmPopupView(
                    this@PlanDescActivity, "提示", content, 0,
                    {
                        showLoading()
                        RetrofitManager.instance.getApiService().deletePlan(createPlanBean.planId).subscribeOn(
                            Schedulers.io()
                        )
                            .observeOn(AndroidSchedulers.mainThread())

                            .subscribe(object : ApiCallback<CommonHttpBean>() {
                                // Hides the loading indicator shown just before the delete
                                // request.
                                override fun onFinish() {
                                    hideLoading()
                                }

                                override fun onSuccess(model: CommonHttpBean) {
                                    // A response that fails httpErrMsg leaves the screen open;
                                    // only an accepted one shows apimsg and closes the activity.
                                    if (!httpErrMsg(model)) return
                                    ToastUtils.showShort(model.apimsg)
                                    finish()
                                }

                            })
                    },
                    { },
                    true
                )


            builder.asCustom(dialog)

            dialog.show()
        }

        // The footer stays after the last item, and the empty layout appears when dataList has no
        // items.
        planDetailsAdapter.addFooterView(layoutInflater.inflate(R.layout.layout_list_footer, null))
        planDetailsAdapter.setEmptyView(R.layout.layout_plan_empty, UI_RecyclerView)
    }

    /**
     * In preview mode the items come from the intent data with no network call, so the refresh
     * spinner and loading are cleared here. In loaded mode getPlanData clears them in its own
     * onFinish.
     */
    override fun refreshData() {
        showLoading()
        if (typePage==0){
            dataList.clear()
            // formatItmes holds a JSON array string; the TypeToken gives Gson the generic element
            // type so each entry becomes a PlanItemBean.
            dataList.addAll(GsonUtils.fromJson(createPlanBean.formatItmes, object : TypeToken<List<CreatePlanBean.PlanItemBean>>(){}.type))
            planDetailsAdapter.notifyDataSetChanged()
            UI_SwipeRefreshLayout.run {
                isRefreshing = false
            }
            hideLoading()
        }else{
            getPlanData()
        }

    }

    override fun initData() {
        if (intent!=null){
            // A missing "type" extra yields 0, so the default is preview mode. That mode needs
            // both the "data" and "cardBean" serializable extras.
            typePage =  intent.getIntExtra("type", 0)
            if (typePage==0){
                createPlanBean = intent.getSerializableExtra("data") as CreatePlanBean
                cardBean = intent.getSerializableExtra("cardBean") as PlanCardBean.CardBean
                UI_CardIcon.loadImage(cardBean.bankImg)
                // The text shows only the last four characters of the account, so
                // "6222001234567890" shows "7890". The account must be at least four characters
                // long.
                UI_CardName.text = "${cardBean.bankName} （${cardBean.bankAccount.substring(cardBean.bankAccount.length-4,cardBean.bankAccount.length)}）"
                UI_Time.text =  "方案周期   "+createPlanBean.plan_time
                UI_CardLocation.text = createPlanBean.province_city
                UI_Progress.text = "0%"
                UI_Frequency.text = createPlanBean.second+"笔/日"
                // The amount string is parsed and truncated, not rounded: "1500.75" becomes
                // "1500".
                UI_TargetValue.text =  createPlanBean.repayAmount.toDouble().toInt().toString()
                UI_Fund.text = decimalFormatMoneyHide(createPlanBean.total_zhj).toString()
                UI_Practical.text = "0"
                UI_Service.text = "0+0"
                UI_State.text = "待创建"
                // INVISIBLE hides the button but keeps its space in the layout, and its click
                // handler cannot be reached in preview.
                UI_Review.visibility = View.INVISIBLE
                UI_ToolBarTitle.text = "预览方案"
            }else{
                // In loaded mode the "data" extra is the plan id string, not a serialized plan.
                planId = intent.getStringExtra("data") as String
                UI_Review.visibility = View.VISIBLE
            }
        }
    }


    /**
     * The request runs on the io scheduler and its callbacks on the main thread, so onSuccess can
     * touch views directly. onFinish clears both the loading indicator and the swipe spinner.
     */
    fun getPlanData(){
        showLoading()
        RetrofitManager.instance.getApiService().getPlanDetail(planId).subscribeOn(
            Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

            .subscribe(object : ApiCallback<CreatePlanBean>(){
                override fun onFinish() {
                    hideLoading()
                    UI_SwipeRefreshLayout.isRefreshing = false
                }

                override fun onSuccess(model: CreatePlanBean) {
                    // A response that fails httpErrMsg is ignored, so the views, dataList
                    // and createPlanBean keep their earlier values.
                    if (httpErrMsg(model)){
                    // Only the value "1" adds the hosted tag to the period text; a missing extra
                    // leaves it off.
                    val isBroker =if (intent!=null) intent.getStringExtra("is_broker") else ""
                        UI_ToolBarTitle.text =  "方案详情"
                        // From here createPlanBean holds the server copy, which also makes the
                        // review button respond.
                        createPlanBean = model
                        UI_CardIcon.loadImage(createPlanBean.cardImg)
                        // Shows the last four characters of cardNo, as the preview header does
                        // with bankAccount.
                        UI_CardName.text = "${createPlanBean.cardName}（${createPlanBean.cardNo.substring(createPlanBean.cardNo.length-4,createPlanBean.cardNo.length)}）"
                        UI_Time.text = "方案周期   ${createPlanBean.planTime} ${if (isBroker == "1") "（托管）" else  ""}"
                        UI_CardLocation.text = createPlanBean.city
                        UI_Progress.text = createPlanBean.Percentage
                        UI_Frequency.text = createPlanBean.everyNum
                        UI_TargetValue.text =  createPlanBean.planAmt
                        UI_Fund.text = decimalFormatMoneyHide(createPlanBean.cbAmt.toDouble()).toString()
                        UI_Practical.text = decimalFormatMoneyShow(createPlanBean.reallPay) // 实还款
                        UI_Service.text = createPlanBean.reallFee //手续费
                        UI_State.text = createPlanBean.planStatus
                        // The uppercased status picks both the button label and the state color.
                        // 10A and 10B show the cancel label in red; 10C and 10D show the delete
                        // label in the primary color. Any other status gets the delete label and
                        // keeps its current color.
                        UI_Review.text = when (createPlanBean.status.toUpperCase()) {
                            "10A"-> {
                                    UI_State.setTextColor(resources.getColor(R.color.primaryRed))
                                   "取消方案"
                            }
                            "10B"-> {
                                UI_State.setTextColor(resources.getColor(R.color.primaryRed))
                                "取消方案"
                            }
                            "10C"-> {
                                UI_State.setTextColor(resources.getColor(R.color.colorPrimary))
                                "删除方案"
                            }
                            "10D"-> {
                                UI_State.setTextColor(resources.getColor(R.color.colorPrimary))
                                "删除方案"
                            }
                            else ->{
                                "删除方案"
                            }
                        }
                        // The list is replaced only after a valid response, so a failed refresh
                        // leaves the previous items shown.
                        dataList.clear()
                        dataList.addAll(GsonUtils.fromJson(createPlanBean.formatItmes, object : TypeToken<List<CreatePlanBean.PlanItemBean>>(){}.type))
                        planDetailsAdapter.notifyDataSetChanged()
                        UI_SwipeRefreshLayout.run {
                            isRefreshing = false
                        }
                    }
                }
            })


    }


}
