/*
 * Plays the video whose address arrives in the url extra, using a VideoView with a standard
 * MediaController. The loading indicator stays up until VideoPreparedListener reports that the
 * media is prepared and starts playback.
 */
package com.obtalix.katims.ui.home

import android.net.Uri
import android.widget.MediaController

import com.obtalix.katims.R
import com.obtalix.katims.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_video.*

class VideoActivity : BaseActivity() {

    // 是否是浅色主题
    override fun isDark(): Boolean = false

    // 设置标题
    override fun setTitle(): String = ""

    // 设置布局
    override fun setLayout(): Int = R.layout.activity_video

    override fun initData() {
        var url = ""
        intent?.apply {
            url = getStringExtra("url")
        }
        showLoading()
        UI_VideoView.apply {
            setVideoURI(Uri.parse(url))
            // 设置播放时使用的MediaController
            setMediaController(MediaController(this@VideoActivity))
            //VideoView类提供了setOnPreparedListener(OnPreparedListener l)这是当VideoView 加 载 完 毕 时 要 调 用 的 回 调 函 数。
            setOnPreparedListener(VideoPreparedListener(this, this@VideoActivity))
        }
    }

    override fun refreshData() {
        // Nothing
    }

    override fun onDestroy() {
        // Stopping playback and removing the listener keep a late prepare callback from calling
        // hideLoading and start on a destroyed screen.
        UI_VideoView.stopPlayback()
        UI_VideoView.setOnPreparedListener(null)
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Pausing here keeps the video from continuing while the screen is stopped.
        if (UI_VideoView.isPlaying)
            UI_VideoView.pause()
    }

    override fun initView() {
        // Nothing
    }
}
