// Stand-in for Umeng's MobclickAgent (library not served here): only the members the app calls.
package com.umeng.analytics;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/** Analytics with nowhere to send to: every call does nothing. */
public class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onProfileSignOff() {
    }

    public static void registerPreProperties(Context context, JSONObject properties) {
    }

    public static void reportError(Context context, Throwable error) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }
}
