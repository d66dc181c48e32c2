/*
 * Wraps an AMap location client in a lazily built singleton. The first getInstance builds it and
 * starts one location, onLocationChanged stores the city and then frees the client, and the
 * getters return whatever was stored last.
 */
package com.obtalix.katims.app

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils

/**
 * 定位: the city of the last successful location. The first getInstance() starts a one-shot
 * location; until it succeeds the name and code are empty.
 */
class LocationHelper private constructor() : AMapLocationListener {

    /**
     * Both values stay empty until a location succeeds, and they keep their last values after a
     * failed one.
     */
    private var cityName = ""
    private var cityCode = ""
    /**
     * Non-null only while a location is running.
     */
    private var client: AMapLocationClient? = null

    fun getCityName(): String {
        return cityName
    }

    fun getCityCode(): String {
        return cityCode
    }

    /** Starts a one-shot location; its result replaces the city kept here. */
    fun startLocation() {
        // Uses battery-saving mode and a single fix, with the address requested because city and
        // cityCode come from it, and an HTTP timeout of 20000 ms.
        val option = AMapLocationClientOption()
            .setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving)
            .setOnceLocation(true)
            .setNeedAddress(true)
            .setHttpTimeOut(20000)
        // Any running client is destroyed first, so repeated calls keep at most one client.
        client?.onDestroy()
        // The application context is used, so the client holds no reference to an activity.
        client = AMapLocationClient(Utils.getApp()).apply {
            setLocationOption(option)
            setLocationListener(this@LocationHelper)
            startLocation()
        }
    }

    override fun onLocationChanged(location: AMapLocation?) {
        if (location == null) return
        // An errorCode of 0 means success. A null city or code is stored as empty.
        if (location.errorCode == 0) {
            cityName = location.city ?: ""
            cityCode = location.cityCode ?: ""
        } else {
            LogUtils.e("定位失败", location.errorCode, location.errorInfo)
        }
        // The client is freed after each result because the location is one-shot.
        client?.onDestroy()
        client = null
    }

    companion object {
        /**
         * by lazy is synchronized by default, so the instance is built and startLocation runs only
         * once, on the first getInstance call.
         */
        private val helper: LocationHelper by lazy { LocationHelper().apply { startLocation() } }

        @JvmStatic
        fun getInstance(): LocationHelper {
            return helper
        }
    }
}
