/*
 * Shows the user's cards from the API and, once a valid amount is entered, opens the channel
 * selection screen for the tapped card. cardList is the single list shared with the adapter.
 * refreshData clears and refills that same instance, then notifies the adapter, so the adapter
 * must be built over it in initView. The item click reads the amount field, checks its bounds and
 * passes the amount and the chosen card on as extras. A separate text view opens the detail
 * screen.
 */
package com.obtalix.katims.ui.core

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.R
import com.obtalix.katims.adapter.CashOutCardAdapter
import com.obtalix.katims.entity.HttpCardListBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import java.io.Serializable

class CashOutActivity : BaseActivity() {

    /**
     * The adapter keeps this exact instance. It is only cleared and refilled, never reassigned, so
     * the adapter keeps seeing the current cards.
     */
    private val cardList = ArrayList<HttpCardListBean.CreditCardNum>()
    lateinit var cashOutCardAdapter: CashOutCardAdapter

    /**
     * The subclass keeps the generic List<CreditCardNum> type at runtime, so Gson can turn the
     * CCList JSON string into card objects in refreshData.
     */
    private class CardListToken : com.google.gson.reflect.TypeToken<List<HttpCardListBean.CreditCardNum>>()

    /**
     * The listener holds no state, so one singleton object serves the click that opens the detail
     * screen.
     */
    private object DescClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            ActivityUtils.startActivity(CashOutDescActivity::class.java)
        }
    }

    override fun isDark(): Boolean = false

    override fun setLayout(): Int {
        return R.layout.fm_create_recycler_view
    }

    override fun setTitle(): String {
        return "快捷收款"
    }

    override fun initView() {
        findViewById<TextView>(R.id.UI_List).setOnClickListener(DescClickListener)
        val uiSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout)
        uiSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.alpha)
        uiSwipeRefreshLayout.setColorSchemeResources(R.color.color_two)
        uiSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshData()
            }
        })
        uiSwipeRefreshLayout.isRefreshing = false

        cashOutCardAdapter = CashOutCardAdapter(cardList)
        // position is used directly as an index into cardList to pick the card that is passed on.
        cashOutCardAdapter.setOnItemClickListener { _, _, position ->
            val value = findViewById<EditText>(R.id.UI_Value).text.toString().trim()
            // Amount rules, checked in this order: non-empty and positive, then at least 100, then
            // at most 1000000. Both bounds are inclusive, so 100 and 1000000 pass. Every rejection
            // calls hideLoading() and stays on this screen.
            if (TextUtils.isEmpty(value) || value.toLong() <= 0L) {
                ToastUtils.showShort("请输入收款金额")
                hideLoading()
                return@setOnItemClickListener
            }

            if (value.toLong() < 100) {
                ToastUtils.showShort("收款金额不能少于100元")
                hideLoading()
                return@setOnItemClickListener
            }

            if (value.toLong() > 1000000) {
                ToastUtils.showShort("收款金额不能大于100万")
                hideLoading()
                return@setOnItemClickListener
            }

            // For example, an input of " 500 " is trimmed to "500", passes all three checks and
            // reaches here. It is sent as the String "500", not as a number.
            val intent = Intent()
            intent.setClass(this, ChoiceChannelActivity::class.java)
            intent.putExtra("money", value)
            // The cast selects the Serializable overload of putExtra. The next screen gets the
            // card under "data" next to the amount under "money".
            intent.putExtra("data", cardList[position] as Serializable)
            ActivityUtils.startActivity(intent)
        }
        findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            layoutManager = LinearLayoutManager(this@CashOutActivity)
            adapter = cashOutCardAdapter
        }
        cashOutCardAdapter.addFooterView(layoutInflater.inflate(R.layout.layout_list_footer, null))
        // The empty layout appears whenever cardList holds no items, for example after a refresh
        // with no cards.
        cashOutCardAdapter.setEmptyView(R.layout.layout_list_empty, findViewById(R.id.UI_RecyclerView))
    }

    override fun refreshData() {
        // Each call is paired with the hideLoading() in onFinish below.
        showLoading()
        RetrofitManager.instance.getApiService().getCreditCardList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<HttpCardListBean>() {
                    override fun onSuccess(model: HttpCardListBean) {
                        // The list is replaced only when httpErrMsg accepts the response.
                        // Otherwise the cards shown before stay as they are.
                        if (httpErrMsg(model)) {
                            cardList.clear()
                            // If CCList is null or empty, the list stays cleared, so the adapter
                            // falls back to the empty layout.
                            if(!model.CCList.isNullOrEmpty() && model.CCList.isNotEmpty()){
                                cardList.addAll(GsonUtils.fromJson(model.CCList, CardListToken().type))
                            }
                            // A full notify is needed because the list was changed in place rather
                            // than through the adapter.
                            cashOutCardAdapter.notifyDataSetChanged()
                        }
                    }

                    // Undoes the showLoading() from refreshData and stops the pull-to-refresh spinner.
                    override fun onFinish() {
                        hideLoading()
                        findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).isRefreshing = false
                    }

                })
    }

    /**
     * Loading happens through refreshData, so there is nothing to set up here.
     */
    override fun initData() {
        // do nothing
    }

}
