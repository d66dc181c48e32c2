/*
 * Hides the activity's loading indicator and starts the given VideoView once its media player has
 * prepared the video.
 */
package com.obtalix.katims.ui.home

import android.media.MediaPlayer
import android.widget.VideoView

class VideoPreparedListener internal constructor(private val view: VideoView, private val activity: VideoActivity) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        activity.hideLoading()
        //当视频加载完毕后，调用VideoView 的start 方法开始播放视频。
        view.start()
    }

}
