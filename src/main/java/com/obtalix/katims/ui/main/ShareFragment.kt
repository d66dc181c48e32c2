package com.obtalix.katims.ui.main

import android.widget.ImageView
import android.widget.TextView
import app.config.ApiConfig
import com.blankj.utilcode.util.ToastUtils
import com.obtalix.katims.R
import com.obtalix.katims.image.ImageLoader
import com.obtalix.katims.ui.BaseFragment
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 分享
 * Shows the share picture (ApiConfig.getShareImageUrl()) with a button that shares it to WeChat.
 */
class ShareFragment : BaseFragment() {

    companion object {
        fun newInstance(): ShareFragment {
            return ShareFragment()
        }
    }

    override fun setLayout(): Int = R.layout.fragment_share

    override fun initView() {
        requireView().findViewById<TextView>(R.id.UI_Share).setOnClickListener {
            // Sharing goes through WeChat, so it needs WeChat installed.
            if (!UMShareAPI.get(requireActivity()).isInstall(requireActivity(), SHARE_MEDIA.WEIXIN)) {
                ToastUtils.showShort("没有安装微信")
            }
        }
    }

    override fun initData() {
        ImageLoader.loadImage(requireView().findViewById<ImageView>(R.id.UI_ShareBG), ApiConfig.getShareImageUrl())
    }
}
