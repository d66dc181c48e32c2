// Stand-in for Umeng's SHARE_MEDIA (library not served here): only the members the app calls.
package com.umeng.socialize.bean;

/** The share targets the app names. */
public enum SHARE_MEDIA {
    WEIXIN
}
