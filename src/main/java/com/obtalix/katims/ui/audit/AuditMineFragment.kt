/*
 * Shows the audit profile screen. It observes the activity-scoped AuditMainModel for follow
 * counts, name, id and avatar URL, writes each value into its view, and keeps the latest name, id
 * and avatar URL in fields. initView gives each row a click that opens its activity. The avatar
 * click forwards the cached avatarUrl, and the customer-service click reads user at the moment of
 * the click, so both use whatever the observers delivered last.
 */
package com.obtalix.katims.ui.audit

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ActivityUtils
import com.obtalix.katims.R
import app.config2.DbUser
import com.obtalix.katims.dialog.LoadingDialog
import com.obtalix.katims.ui.BaseFragment
import com.obtalix.katims.ui.audit.mine.AuditAcademyListActivity
import com.obtalix.katims.ui.audit.mine.AuditCollectActivity
import com.obtalix.katims.ui.audit.mine.AuditFollowersActivity
import com.obtalix.katims.ui.audit.mine.AuditFollowingActivity
import com.obtalix.katims.ui.audit.mine.AuditSettingActivity
import com.obtalix.katims.ui.audit.mine.SubscriberMainActivity
import com.obtalix.katims.ui.mine.AvatarActivity
import com.obtalix.katims.image.ImageLoader
import kotlinx.android.synthetic.main.fragment_audit_mine.*

class AuditMineFragment : BaseFragment() {

    // Shared with AuditHomeFragment through the activity's ViewModel store, so both screens read
    // the same LiveData.
    lateinit var viewModel: AuditMainModel
    var avatarUrl = ""
    private val user = DbUser()

    override fun setLayout(): Int {
        return R.layout.fragment_audit_mine
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(requireActivity()).get(AuditMainModel::class.java)
        super.onActivityCreated(savedInstanceState)
    }

    override fun initData() {
        // A null count shows as 0, so a null emission gives "关注 : 0".
        viewModel.followingCount.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            UI_FollowingCountText.text = "关注 : ${it ?: 0}"
        })

        viewModel.followersCount.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            UI_FollowersCountText.text = "粉丝 : ${it ?: 0}"
        })

        viewModel.userName.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            UI_Name.text = it ?: ""
            user.username = it ?: ""
            // userId falls back to the name only while no id has been set.
            if (user.userId.isEmpty()) user.userId = it ?: ""
        })

        // This overwrites userId every time, including any fallback copied from the name. If the
        // name arrives first as "amy", userId is "amy" until this emits. Null is stored as "".
        viewModel.userId.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            user.userId = it ?: ""
        })

        viewModel.avatarUrl.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            ImageLoader.loadImage(UI_Avatar, it ?: "")
            // Cached so the avatar click can pass the URL that was loaded last.
            avatarUrl = it ?: ""
        })
    }

    override fun initView() {
        //  头像
        UI_Avatar.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireContext(), AvatarActivity::class.java)
            intent.putExtra("avatarUrl", avatarUrl)
            ActivityUtils.startActivity(intent)
        }
        //  设置
        UI_Setting.setOnClickListener {
            ActivityUtils.startActivity(AuditSettingActivity::class.java)
        }

        // One dialog is created per view setup and reused by every customer-service click.
        val loadingDialog = LoadingDialog(requireActivity())

        //  关注
        UI_FollowingCount.setOnClickListener {
            ActivityUtils.startActivity(AuditFollowingActivity::class.java)
        }

        //  粉丝
        UI_FollowersCount.setOnClickListener {
            ActivityUtils.startActivity(AuditFollowersActivity::class.java)
        }

        //  收藏
        UI_Collect.setOnClickListener {
            ActivityUtils.startActivity(AuditCollectActivity::class.java)
        }

        //  订阅
        UI_Subscriber.setOnClickListener {
            ActivityUtils.startActivity(SubscriberMainActivity::class.java)
        }

        //  签约
        UI_Sign.setOnClickListener {
            ActivityUtils.startActivity(AuditAcademyListActivity::class.java)
        }

        //  客服
        UI_Service.setOnClickListener {
            // user.username and user.userId are read at click time, so they carry the values from
            // the most recent observer emissions.
            loadingDialog.openCustomerService(
                "YOUR_SERVICE_APP_KEY",
                user.username,
                user.userId
            )
        }
    }

    override fun refreshData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
