/*
 * Shows one share picture and sends the same picture to WeChat through the Umeng share SDK.
 * initView only wires the share button, and initData loads the picture into UI_ShareBG. Both read
 * ApiConfig.getShareImageUrl(), so the shown and the shared image come from the same call.
 */
package com.obtalix.katims.ui.main

import android.widget.ImageView
import android.widget.TextView
import app.config.ApiConfig
import com.blankj.utilcode.util.ToastUtils
import com.obtalix.katims.R
import com.obtalix.katims.image.ImageLoader
import com.obtalix.katims.ui.BaseFragment
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.media.UMImage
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
        // requireView() needs the fragment's view to exist, so this has to run after the layout is
        // inflated.
        requireView().findViewById<TextView>(R.id.UI_Share).setOnClickListener {
            ShareAction(requireActivity())
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(UMImage(requireActivity(), ApiConfig.getShareImageUrl()))
                .setCallback(object : UMShareListener {
                    override fun onStart(platform: SHARE_MEDIA) {}
                    // Each share outcome is reported only as a short toast, and onStart shows
                    // nothing.
                    override fun onResult(platform: SHARE_MEDIA) = ToastUtils.showShort("分享成功")
                    override fun onError(platform: SHARE_MEDIA, t: Throwable) = ToastUtils.showShort("分享失败")
                    override fun onCancel(platform: SHARE_MEDIA) = ToastUtils.showShort("分享取消")
                })
                .share()
        }
    }

    override fun initData() {
        // The image view is looked up again here rather than kept in a field.
        ImageLoader.loadImage(requireView().findViewById<ImageView>(R.id.UI_ShareBG), ApiConfig.getShareImageUrl())
    }
}
