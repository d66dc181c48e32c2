package com.obtalix.katims.ui.main

import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.SPUtils

/**
 * Puts the city of the last stored location fix into the shared MainModel, so the home tab has a
 * city before the new fix arrives. Nothing is set while no fix has been stored.
 */
fun MainActivity.loadCityData() {
    val city = SPUtils.getInstance("卡时代").getString("sp_location_city", "")
    if (city.isNotEmpty()) {
        ViewModelProviders.of(this)[MainModel::class.java].locationCity.value = city
    }
}
