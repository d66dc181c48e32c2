package com.obtalix.katims.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.config2.DbUser
import com.obtalix.katims.entity.HomeDataBean
import com.obtalix.katims.entity.HttpPlanBean

/**
 * Shared by MainActivity and its tabs: MainActivity writes what the home, mine and plan requests
 * and the location return, and the tab fragments observe the same LiveData.
 */
class MainModel : ViewModel() {

    // ---- Home ----
    /** City of the last location fix. */
    val locationCity = MutableLiveData<String>()
    /** City the server has stored for the user. */
    val nativePlace = MutableLiveData<String>()
    val bannerList = MutableLiveData<List<HomeDataBean.BannerData>?>()
    val applyCardH5 = MutableLiveData<String>()
    val applyMoneyH5 = MutableLiveData<String>()
    val exchangeScoreH5 = MutableLiveData<String>()
    val helpH5 = MutableLiveData<String>()
    val parentPhone = MutableLiveData<String>()
    /** The home tab's quick-entry modules. */
    val rightList = MutableLiveData<List<HomeDataBean.BannerData>?>()

    // ---- Mine ----
    val userImg = MutableLiveData<String>()
    val userStatus = MutableLiveData<Int>()
    val userLevel = MutableLiveData<Int>()
    val phone = MutableLiveData<String>()
    val userName = MutableLiveData<String>()
    val showBroker = MutableLiveData<Int>()
    val brokerStatus = MutableLiveData<String>()
    val allowChangePhone = MutableLiveData<Int>()
    val incomeText = MutableLiveData<String>()
    val ktxMoney = MutableLiveData<String>()
    val showUpCode = MutableLiveData<Int>()

    // ---- Plan ----
    val planList = MutableLiveData<ArrayList<HttpPlanBean.PlanBean>?>()

    /** The signed-in user's local record. */
    val dbUser = MutableLiveData<DbUser>()
}
