/*
 * Builds the chat address by adding the access id, name and user id as query parameters to
 * CHAT_URL, then starts MoorWebCenter from the held activity with that address under "OpenUrl" and
 * a fixed title.
 */
package com.obtalix.katims.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.obtalix.katims.serviceim.MoorWebCenter

/**
 * 在线客服: opens the chat page (MoorWebCenter) for the given access id and user.
 */
class KfStartHelper(private val activity: Activity) {

    fun startChat(accessId: String, name: String, userId: String) {
        // Uri.Builder percent-encodes each value, so Chinese names or spaces stay intact; an empty
        // value still adds its parameter, with no text.
        val url = Uri.parse(CHAT_URL).buildUpon()
            .appendQueryParameter("accessId", accessId)
            .appendQueryParameter("name", name)
            .appendQueryParameter("userId", userId)
            .build()
            .toString()
        val intent = Intent(activity, MoorWebCenter::class.java)
        intent.putExtra("OpenUrl", url)
        intent.putExtra("titleName", "在线客服")
        activity.startActivity(intent)
    }

    companion object {
        /** The chat service's page. */
        const val CHAT_URL = "https://kf.service.example/chat"
    }
}
