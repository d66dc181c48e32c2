/*
 * Shows one friend passed in through the intent, plus the friend list fetched for that friend's
 * phone number. initData reads the serialized FriendDataBean, fills the header text views and
 * requests the list on an IO thread. Results arrive on the main thread and go into dataList and
 * the adapter built in initView. The click handlers in initView read bean, so they rely on
 * initData having set it, and the response handler relies on friendAdapter already existing.
 */
package com.obtalix.katims.ui.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obtalix.katims.network.ApiCallback
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.lxj.xpopup.XPopup

import com.obtalix.katims.R
import com.obtalix.katims.adapter.FriendAdapter
import com.obtalix.katims.entity.FriendBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.callPhone
import com.obtalix.katims.tool.formatDateYMDHM
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.tool.skipWechat
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView

class FriendSecondActivity: BaseActivity() {

    /**
     * Set from the "data" extra in initData; because it is lateinit, reading it before that
     * throws.
     */
    lateinit var bean:FriendBean.FriendDataBean
    /**
     * Handed to FriendAdapter in initView; the request callback appends parsed rows to it.
     */
    private val dataList: ArrayList<FriendBean.FriendDataBean> = ArrayList()
    lateinit var friendAdapter:FriendAdapter

    override fun isDark(): Boolean {
        return false
    }

    override fun setLayout(): Int {
        return R.layout.activity_friend_second
    }

    override fun setTitle(): String {
        return "我的好友"
    }

    override fun refreshData() {

    }

    override fun initData() {
        if (intent!=null){
            showLoading()
            // If the "data" extra is absent, getSerializableExtra gives null and the non-null cast
            // throws.
            bean = intent.getSerializableExtra("data") as FriendBean.FriendDataBean
            findViewById<TextView>(R.id.UI_Phone).text=bean.phone
            findViewById<TextView>(R.id.UI_Name).text=bean.merchantCnName
            // A pageIndex of 1 picks the first time label; any other value, including 0 when the
            // extra is absent, picks the second.
            val type = intent.getIntExtra("pageIndex",0)
            findViewById<TextView>(R.id.UI_Time).text= if (type==1){
                "升级：${formatDateYMDHM(bean.createTime)}"
            }else{
                "注册：${formatDateYMDHM(bean.createTime)}"
            }
            // For example, active 3 and friendsNum 10 display as "3(10)".
            findViewById<TextView>(R.id.UI_Active).text="${bean.active}(${bean.friendsNum})"
            // Subscribed on the IO scheduler and observed on the main thread, so the callback can
            // update views; onFinish hides the loader shown above.
            RetrofitManager.instance.getApiService()
                .getFriendList(bean.phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<FriendBean>(){
                    override fun onFinish() {
                        hideLoading()
                    }

                    override fun onSuccess(model: FriendBean) {
                        // Rows are added only when httpErrMsg returns true. parentFriends is a
                        // JSON string, parsed with a TypeToken because a generic List type cannot
                        // be given as a plain class.
                        if (httpErrMsg(model)){
                            // parse the friend list carried in the response
                            val friends:List<FriendBean.FriendDataBean> =GsonUtils.fromJson(model.parentFriends,object :TypeToken<List<FriendBean.FriendDataBean>>(){}.type)
                            dataList.addAll(friends)
                            friendAdapter.notifyDataSetChanged()
                        }
                    }
                })
        }
    }

    override fun initView() {
        friendAdapter =FriendAdapter(1,dataList)
        findViewById<RecyclerView>(R.id.UI_RecyclerView).adapter=friendAdapter
        findViewById<RecyclerView>(R.id.UI_RecyclerView).layoutManager=LinearLayoutManager(this)
        // The empty layout is shown while the list has no rows, which includes the time before the
        // response arrives.
        friendAdapter.setEmptyView(R.layout.layout_friend_empty,findViewById<RecyclerView>(R.id.UI_RecyclerView))



        findViewById<ImageView>(R.id.UI_CallPhone).setOnClickListener {
            XPopup.Builder(this)
                .asCustom(ConfirmPopupView( this,"拨打电话",bean.phone,0,{
                    callPhone(bean.phone, this)
                },{},true))
                .show()
        }

        findViewById<ImageView>(R.id.UI_WeChat).setOnClickListener {
            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The phone number is copied as soon as the icon is tapped, before the popup;
            // confirming only calls skipWechat.
            clipboardManager.primaryClip=ClipData.newPlainText("text", bean.phone)
            XPopup.Builder(this)
                .asCustom(ConfirmPopupView( this,"复制微信","是否复制微信号${bean.phone}",0,{
                    skipWechat()
                },{},true))
                .show()
        }

    }
}
