/*
 * Shows the user's friend list under two tabs, direct friends and managers, with three summary
 * counts. initData fetches the list via Retrofit on an IO thread and handles the result on the
 * main thread. allFriends and VIPList arrive as JSON strings in the response and are parsed into
 * two backing lists. setSelect then copies one of those lists into datalist, the list the adapter
 * was built on. setSelect uses the lateinit friendAdapter, so it needs initView to have run first.
 */
package com.obtalix.katims.ui.mine

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.obtalix.katims.network.ApiCallback
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.obtalix.katims.R
import com.obtalix.katims.adapter.FriendAdapter
import com.obtalix.katims.entity.FriendBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_friend_list.*

class FriendActivity : BaseActivity() {

    //数据
    private lateinit var friendAdapter:FriendAdapter
    // The parsed server lists; datalist is refilled in place from one of them, so the adapter sees
    // changes without being rebuilt.
    private val allFriends=ArrayList<FriendBean.FriendDataBean>()
    private val VIPList=ArrayList<FriendBean.FriendDataBean>()
    private val datalist=ArrayList<FriendBean.FriendDataBean>()

    override fun setTitle(): String {
        return "我的好友"
    }

    override fun isDark(): Boolean {
        return false
    }

    override fun setLayout(): Int {
        return R.layout.activity_friend_list
    }






    // Both backgrounds are reset first so only the chosen tag looks selected. Any index other than
    // 0 or 1 leaves datalist empty, so the empty view shows.
    private fun setSelect(index:Int){
        datalist.clear()
        UI_AllTag.setBackgroundResource(R.drawable.shape_all_tag_nor)
        UI_AgentTag.setBackgroundResource(R.drawable.shape_all_tag_nor)
        when(index){
            0->{
                datalist.addAll(allFriends)
                UI_AllTag.setBackgroundResource(R.drawable.shape_all_tag_sel)
            }
            1->{
                datalist.addAll(VIPList)
                UI_AgentTag.setBackgroundResource(R.drawable.shape_all_tag_sel)
            }
        }
        // Read back on item click to tell FriendSecondActivity which tab the friend came from.
        friendAdapter.pageIndex = index
        friendAdapter.notifyDataSetChanged()
    }

    override fun initView() {
        UI_AllTag.setOnClickListener {
            setSelect(0)
        }
        UI_AgentTag.setOnClickListener {
            setSelect(1)
        }

        friendAdapter = FriendAdapter(0, datalist)
        // position indexes datalist, which matches the adapter rows because the adapter holds that
        // same list.
        friendAdapter.setOnItemClickListener { _, _, position ->
             ActivityUtils.startActivity(Intent().setClass(this@FriendActivity,FriendSecondActivity::class.java)
                 .putExtra("data",datalist[position])
                 .putExtra("pageIndex",friendAdapter.pageIndex))
        }
        UI_RecyclerView.adapter = friendAdapter
        UI_RecyclerView.layoutManager = LinearLayoutManager(this)
        friendAdapter.addFooterView(layoutInflater.inflate(R.layout.view_bg, null))
        friendAdapter.setEmptyView(R.layout.view_empty, UI_RecyclerView)

        if(intent!=null){
            // A missing extra defaults to 0, which hides the upcode panel; any nonzero value shows
            // it.
            var showUpCode=intent.getIntExtra("showupcode",0)
            if(showUpCode==0){
                UI_UpCodeRelativeLayout.visibility=View.GONE
            }else{
                UI_UpCodeRelativeLayout.visibility=View.VISIBLE
            }

        }
    }

    override fun initData() {
        // Paired with hideLoading in onFinish.
        showLoading()
        RetrofitManager.instance.getApiService()
            .getMyFriendList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<FriendBean>() {
                override fun onSuccess(model: FriendBean) {
                    // Views and lists change only when httpErrMsg returns true; otherwise the
                    // previous contents stay.
                    if (httpErrMsg(model)) {
                        UI_TotalFriendsCount.text=model.totalFriends.toString()
                        UI_UploadFriendsCount.text=model.uploadFriends.toString()
                        UI_UpCodeNumCount.text=model.upCodeNum.toString()
                        // Clearing first keeps a repeated load from duplicating entries.
                        allFriends.clear()
                        VIPList.clear()
                        // The TypeToken keeps the element type, so Gson builds FriendDataBean
                        // objects rather than untyped maps.
                        allFriends.addAll(GsonUtils.fromJson(model.allFriends, object : TypeToken<List<FriendBean.FriendDataBean>>() {}.type))
                        VIPList.addAll(GsonUtils.fromJson(model.VIPList, object : TypeToken<List<FriendBean.FriendDataBean>>() {}.type))
                        UI_AllTag.text="直接好友（${allFriends.size}）"
                        UI_AgentTag.text="经理（${VIPList.size}）"
                        // Each successful load returns to the all-friends tab. For example, 12
                        // friends and 3 managers give the tags "直接好友（12）" and "经理（3）" and show 12
                        // rows.
                        setSelect(0)
                    }
                }

                override fun onFinish() {
                    hideLoading()
                }
            })
    }

    override fun refreshData() {
    }

}
