package com.obtalix.katims.ui.mine

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.reflect.TypeToken

import com.obtalix.katims.R
import com.obtalix.katims.adapter.CreditCardAdapter
import com.obtalix.katims.entity.HttpCardListBean
import com.obtalix.katims.image.ImageLoader
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.formatCardNumberStar
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.main.CreatePlanClickListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_card_pack.*

/**
 * 我的卡包: the bound debit card (tap to change it, or add one) and the bound credit cards, with
 * a button that binds another credit card. The list is loaded again when the user comes back.
 */
class CardPackActivity : BaseActivity() {

    // The adapter is built on this list; a refresh clears and refills it in place.
    private val cardList = ArrayList<HttpCardListBean.CreditCardNum>()
    lateinit var creditCardAdapter: CreditCardAdapter

    // The debit card's phone as the server returned it, handed to the change-card page.
    private var depositPhone = ""

    private class CardListType : TypeToken<List<HttpCardListBean.CreditCardNum>>()

    override fun setLayout(): Int = R.layout.activity_card_pack

    override fun setTitle(): String = "我的卡包"

    override fun isDark(): Boolean = false

    override fun initView() {
        UI_SwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorSwipe)
        UI_SwipeRefreshLayout.setColorSchemeResources(R.color.white)
        UI_SwipeRefreshLayout.setOnRefreshListener { refreshData() }

        creditCardAdapter = CreditCardAdapter(cardList)
        UI_RecyclerView.layoutManager = LinearLayoutManager(this)
        UI_RecyclerView.adapter = creditCardAdapter
        creditCardAdapter.addFooterView(layoutInflater.inflate(R.layout.recyclerview_footer_null, null))
        creditCardAdapter.setEmptyView(R.layout.recyclerview_empty, UI_RecyclerView)
        // 点击制定方案: plan creation as the plan tab opens it, on this card first.
        creditCardAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.item_cash_tv_state) CreatePlanClickListener.createPlan(this, cardList[position].bankAccount)
        }

        UI_AddCreditCard.setOnClickListener {
            ActivityUtils.startActivity(AddCreditActivity::class.java)
        }
        UI_AddDepositCard.setOnClickListener {
            ActivityUtils.startActivity(AddDepositActivity::class.java)
        }
        UI_DepositCard.setOnClickListener {
            Intent().apply {
                setClass(this@CardPackActivity, AddDepositActivity::class.java)
                //0是绑定，1修改
                putExtra("pageMode", 1)
                putExtra("cardPhone", depositPhone)
                ActivityUtils.startActivity(this)
            }
        }
    }

    override fun initData() {
    }

    override fun refreshData() {
        showLoading()
        RetrofitManager.instance.getApiService().getCreditCardList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<HttpCardListBean>() {
                override fun onSuccess(model: HttpCardListBean) {
                    if (httpErrMsg(model)) {
                        showDepositCard(model)

                        cardList.clear()
                        if (!TextUtils.isEmpty(model.CCList)) {
                            cardList.addAll(GsonUtils.fromJson<List<HttpCardListBean.CreditCardNum>>(model.CCList, CardListType().type))
                        }
                        creditCardAdapter.isDisplay = model.isDisplay ?: "0"
                        creditCardAdapter.notifyDataSetChanged()
                        // The card checks (checkCreditCard) compare against this count.
                        SPUtils.getInstance("卡时代").put("sp_credit_card_num", cardList.size)
                    }
                }

                override fun onFinish() {
                    hideLoading()
                    UI_SwipeRefreshLayout.isRefreshing = false
                }
            })
    }

    /**
     * Shows the debit card when one is bound, otherwise the button that binds one.
     */
    private fun showDepositCard(model: HttpCardListBean) {
        val cardNo = model.cardNO ?: ""
        if (cardNo.isEmpty()) {
            UI_DepositCard.visibility = View.GONE
            UI_AddDepositCard.visibility = View.VISIBLE
            depositPhone = ""
        } else {
            UI_DepositCard.visibility = View.VISIBLE
            UI_AddDepositCard.visibility = View.GONE
            UI_DepositCardName.text = model.cardName ?: ""
            UI_DepositCardNumber.text = formatCardNumberStar(cardNo)
            ImageLoader.loadImage(UI_DepositCardIcon, model.DCImg)
            depositPhone = model.authorization_phone ?: ""
        }
    }

    override fun onRestart() {
        super.onRestart()
        refreshData()
    }
}
