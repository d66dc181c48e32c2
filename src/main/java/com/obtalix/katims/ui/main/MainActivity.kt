/*
 * Hosts the app's four-tab main screen and fills a shared MainModel with server data and the
 * device location. initView builds the model, adds the home, plan, share and mine fragments to
 * R.id.container in tab order, and wires each tab icon to selectTagAnim, which animates the icons
 * and then shows the fragment at the same index. initData builds three request observables.
 * refreshData needs both of those to have run first: it merges the requests, writes each answer
 * into the model, and may then show red packet, birthday and update popups. An RxBus
 * RefreshNotifier event reruns refreshData, and refreshPlanData reloads only the plan list.
 */
package com.obtalix.katims.ui.main

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.rxbus.RxBus
import com.obtalix.katims.R
import com.obtalix.katims.db.AppDataBase
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.entity.HomeDataBean
import com.obtalix.katims.entity.HttpPlanBean
import com.obtalix.katims.entity.MineBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.checkRealName
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.tool.RefreshNotifier
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.BaseFragment
import com.obtalix.katims.ui.popup.BirthdayPopupView
import com.obtalix.katims.ui.popup.ConfirmPopupView
import com.obtalix.katims.ui.popup.RedPackagePopupView
import com.obtalix.katims.ui.popup.UpdatePopupView
import com.umeng.socialize.UMShareAPI

import app.config.ApiConfig
import com.obtalix.katims.network.ApiCallback
import app.config2.CurrentUserProvider.getCurrentUser

import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity() {

    /**
     * Plain icon of the tab now shown. normalTagAnim makes it visible again when that tab is left.
     */
    private lateinit var curView: View
    /**
     * Enlarged icon of the tab now shown. selectTagAnim replaces both this and curView only when
     * its own animation ends.
     */
    private lateinit var curSelectView: View
    /**
     * True while a tab switch is animating. selectTagAnim ignores taps until its end listener
     * clears this, so two switches cannot overlap.
     */
    private var isAnim = false
    private lateinit var mainModel: MainModel
    private lateinit var homeDataObservable: Observable<HomeDataBean>
    private lateinit var mineDataObservable: Observable<MineBean>
    private lateinit var planDataObservable: Observable<HttpPlanBean>
    /**
     * Replaced on each initLocation call, and onDestroy destroys the last one created.
     */
    private lateinit var aMapLocationClient: AMapLocationClient
    /**
     * Last red packet popup shown. showRedPackagePop keeps it so it does not open a second one
     * while this one is still showing.
     */
    private var redPackagePop: RedPackagePopupView? = null
    /**
     * Fragments in tab order. The list index is the index each tab listener passes to
     * selectTagAnim and then to FragmentUtils.showHide.
     */
    private var fragmentList = ArrayList<androidx.fragment.app.Fragment>()


    /**
     * 初始化定位参数
     */
    private fun initLocation() {
        // 初始化定位参数
        val mLocationOption = AMapLocationClientOption()
        // 设置定位模式为低功耗模式
        mLocationOption.locationMode =
            AMapLocationClientOption.AMapLocationMode.Battery_Saving
        // 设置是否只定位一次
        mLocationOption.isOnceLocation = true


        mLocationOption.isOnceLocationLatest = true
        //设置是否返回地址信息
        mLocationOption.isNeedAddress = true
        // 设置定位请求超时时间，单位是毫秒
        mLocationOption.httpTimeOut = 20000
        // refreshData calls this every time, so any client left from an earlier call is destroyed
        // before a new one takes its place.
        if (::aMapLocationClient.isInitialized) aMapLocationClient.onDestroy()
        aMapLocationClient = AMapLocationClient(applicationContext)
        aMapLocationClient.setLocationOption(mLocationOption)

        aMapLocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                location?.let {
                    if (location.errorCode == 0) {
                        // errorCode 0 marks a usable fix, and the client is stopped as soon as one
                        // arrives.
                        aMapLocationClient.stopLocation()
                        com.blankj.utilcode.util.LogUtils.d(arrayOf(location.province + "======" + location.city + "=======" + location.cityCode))
                        // The city is kept under sp_location_city in preferences, where it
                        // outlives the activity, and is also pushed to the model for its
                        // observers.
                        SPUtils.getInstance("卡时代").put("sp_location_city", location.city)
                        mainModel.locationCity.value = location.city
                    } else {
                        // A failure is only logged, and locationCity keeps whatever value it had
                        // before.
                        com.blankj.utilcode.util.LogUtils.e(arrayOf("定位失败 location Error, ErrCode:"
                                + location.errorCode + ", errInfo:"
                                + location.errorInfo))
                    }
                }
            }
        })
        aMapLocationClient.startLocation()
    }

    override fun isDark(): Boolean {
        return false
    }


    override fun setTitle(): String {
        return ""
    }

    override fun initData() {
        // The requests are only built here. They are subscribed to in refreshData and
        // refreshPlanData, which rely on these fields being set.
        homeDataObservable = RetrofitManager.instance.getApiService().getHomeData()
        mineDataObservable = RetrofitManager.instance.getApiService().getMineData()
        planDataObservable = RetrofitManager.instance.getApiService().getPlanData()
        // A claimed red packet changes the earnings: the screen loads its data again.
        RxBus.getDefault().subscribe(this, object : RxBus.Callback<RefreshNotifier>() {
            // Runs refreshData in full, so the location, all three requests and the popup checks
            // run again.
            override fun onEvent(t: RefreshNotifier) {
                refreshData()
            }
        })
    }

    override fun initView() {
        // Scoped to this activity. refreshData and the popups write to it, so this must run before
        // them.
        mainModel = ViewModelProviders.of(this)[MainModel::class.java]
        curView = findViewById<ImageView>(R.id.UI_HomeTab)
        curSelectView = findViewById<ImageView>(R.id.UI_HomeTabSelect)
        // Starts with the home tab already in the selected state that selectTagAnim ends with
        // (shifted by SizeUtils.dp2px(-25f), scaled 1.5), matching index 0 passed to FragmentUtils.add below.
        findViewById<ImageView>(R.id.UI_HomeTab).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.UI_HomeTabSelect).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.UI_HomeTabSelect).translationY =
            SizeUtils.dp2px(-25f).toFloat()
        findViewById<ImageView>(R.id.UI_HomeTabSelect).scaleX = 1.5f
        findViewById<ImageView>(R.id.UI_HomeTabSelect).scaleY = 1.5f
        // The order of these adds fixes the tab indexes: 0 home, 1 plan, 2 share, 3 mine.
        fragmentList.add(HomeFragment.newInstance())
        fragmentList.add(PlanFragment.create())
        fragmentList.add(ShareFragment.newInstance())
        fragmentList.add(MineFragment.newInstance())
        // Adds all four fragments to R.id.container at once and shows the one at index 0.
        FragmentUtils.add(
            supportFragmentManager,
            fragmentList,
            R.id.container,
            0
        )

        findViewById<ImageView>(R.id.UI_HomeTab).setOnClickListener {
            val selectView = findViewById<ImageView>(R.id.UI_HomeTabSelect)
            val normal: View = findViewById<ImageView>(R.id.UI_HomeTab)
            selectTagAnim(selectView, normal, 0)
        }

        findViewById<ImageView>(R.id.UI_PlanTab).setOnClickListener {
            val selectView = findViewById<ImageView>(R.id.UI_PlanTabSelect)
            val normal: View = findViewById<ImageView>(R.id.UI_PlanTab)
            selectTagAnim(selectView, normal, 1)
        }

        findViewById<ImageView>(R.id.UI_ShareTab).setOnClickListener {
            // When checkRealName returns false, nothing else happens: the head bar, the icons and
            // the fragment all stay as they were.
            if (!checkRealName(this)) {
                return@setOnClickListener
            }
            val selectView = findViewById<ImageView>(R.id.UI_ShareTabSelect)
            val normal: View = findViewById<ImageView>(R.id.UI_ShareTab)
            selectTagAnim(selectView, normal, 2)
        }


        findViewById<ImageView>(R.id.UI_MineTab).setOnClickListener {
            val selectView = findViewById<ImageView>(R.id.UI_MineTabSelect)
            val normal: View = findViewById<ImageView>(R.id.UI_MineTab)
            selectTagAnim(selectView, normal, 3)
        }
    }


    override fun refreshData() {
        initLocation()
        loadCityData()
        // dbUser is set before the requests start, so the MineBean branch and showBirthDay can
        // read it whenever their answer arrives.
        mainModel.dbUser.value = getCurrentUser()
        // 首页数据 用户数据 我的方案数据
        Observable.merge(
            homeDataObservable,
            mineDataObservable,
            planDataObservable
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<CommonHttpBean>() {
                // Runs once the merged stream completes, which happens only after all three
                // requests have finished.
                override fun onComplete() {
                    hideLoading()
                }

                // merge hands on each answer as it arrives, in any order, so the type check
                // chooses the branch. Answers for which httpErrMsg returns false are skipped.
                override fun onSuccess(model: CommonHttpBean) {
                    if (httpErrMsg(model)) {
                        when (model) {
                            is HomeDataBean -> {
                                SPUtils.getInstance("卡时代").put(
                                    "sp_http_city",
                                    model.nativeplace
                                )
                                // When nativeplace is empty, the model gets the prompt text
                                // instead. The raw value, empty or not, was already stored under
                                // sp_http_city.
                                mainModel.nativePlace
                                    .value = if (TextUtils.isEmpty(model.nativeplace)) "点击选择城市" else model.nativeplace
                                // banner and rightList arrive as JSON text inside the answer and
                                // are parsed here into BannerData lists.
                                mainModel.bannerList.value = GsonUtils.fromJson<ArrayList<HomeDataBean.BannerData>>(
                                    model.banner,
                                    object : TypeToken<List<HomeDataBean.BannerData>>() {}.type
                                )
                                mainModel.applyCardH5.value = model.applyCardH5
                                mainModel.applyMoneyH5.value = model.applyMoneyH5
                                mainModel.exchangeScoreH5.value = model.exchangescoreH5
                                mainModel.helpH5.value = model.helpH5
                                mainModel.parentPhone.value = model.parent_phone
                                mainModel.rightList.value =
                                    GsonUtils.fromJson<List<HomeDataBean.BannerData>>(
                                        model.rightList,
                                        object : TypeToken<List<HomeDataBean.BannerData>>() {}.type
                                    )
                                /** 红包奖励模块 */
                                showRedPackagePop(model)

                                /** 生日模块 */
                                showBirthDay(model)
                            }
                            is MineBean -> {
                                mainModel.userImg.value = model.userImg
                                mainModel.userStatus.value = model.userStatus
                                mainModel.userLevel.value = model.userLevel
                                mainModel.phone.value = model.phone
                                mainModel.userName.value = model.userName
                                mainModel.showBroker.value = model.showbroker
                                mainModel.brokerStatus.value = model.brokerStatus
                                mainModel.allowChangePhone.value = model.allowchangephone
                                // Builds three lines from the amounts. For example, totalMoney
                                // 12.5, ktxMoney 3 and todayMoney 0.4 give 总收益 12.5元, 可提现 3元 and
                                // 日收益 0.4元.
                                mainModel.incomeText.value =
                                    "总收益 ${model.totalMoney}元\n可提现 ${model.ktxMoney}元\n日收益 ${model.todayMoney}元"
                                mainModel.ktxMoney.value = model.ktxMoney
                                mainModel.showUpCode.value = model.showupcode
                                // Copies the new avatar into the user set at the start of
                                // refreshData and saves it back with insertUser.
                                val dbUser = mainModel.dbUser.value!!
                                dbUser.avatar = model.userImg
                                AppDataBase.getInstance().getDBUserDao().insertUser(dbUser)
                            }
                            is HttpPlanBean -> {
                                mainModel.planList.value = GsonUtils.fromJson<ArrayList<HttpPlanBean.PlanBean>>(
                                    model.planList,
                                    object : TypeToken<List<HttpPlanBean.PlanBean>>() {}.type
                                )
                            }
                        }
                    }
                }
            })
        // The once-per-version update popup is skipped entirely while ApiConfig.isForceUpdate()
        // returns true.
        if (!ApiConfig.isForceUpdate()) {
            // The stored "sp_update_version" defaults to 0. It is overwritten before the popup is
            // scheduled, so the popup shows at most once each time AppUtils.getAppVersionCode() rises above the
            // stored value.
            if (com.blankj.utilcode.util.AppUtils.getAppVersionCode() > SPUtils.getInstance("卡时代").getInt("sp_update_version", 0)) {
                SPUtils.getInstance("卡时代").put(
                    "sp_update_version",
                    com.blankj.utilcode.util.AppUtils.getAppVersionCode()
                )
                // The popup opens 800 ms later on the main thread, with this activity as its
                // context.
                Observable.timer(800L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(Consumer<Long> {
                    val builder = XPopup.Builder(this)
                    val updatePopupView = UpdatePopupView(this)
                    builder.asCustom(updatePopupView)
                    updatePopupView.show()
                })
            }
        }
    }

    private fun showRedPackagePop(homeDataBean: HomeDataBean) {
        // Nothing is shown when reward_list is empty or parses to an empty list.
        // Nor while the popup shown last is still open: each claim loads the data again.
        if (!TextUtils.isEmpty(homeDataBean.reward_list)) {
            // reward_list is JSON text. reward_num and reward_money are passed to the popup
            // unchanged.
            val scanRedPackageList =
                GsonUtils.fromJson<ArrayList<HomeDataBean.RedPackage>>(
                    homeDataBean.reward_list,
                    object : TypeToken<List<HomeDataBean.RedPackage>>() {}.type
                )
            if (scanRedPackageList.size > 0 && redPackagePop?.isShow != true) {
                val builder = XPopup.Builder(this)
                // With back and outside touches both disabled, the popup can close only through
                // its own controls.
                builder.dismissOnBackPressed(false)
                builder.dismissOnTouchOutside(false)
                val redPackagePopupView = RedPackagePopupView(
                    this,
                    scanRedPackageList,
                    homeDataBean.reward_num,
                    homeDataBean.reward_money
                )
                builder.asCustom(redPackagePopupView)
                redPackagePopupView.show()
                redPackagePop = redPackagePopupView
            }
        }
    }


    /**
     * The popup needs both bir_status 1 from the server and birthday 0 on the stored user.
     */
    private fun showBirthDay(homeDataBean: HomeDataBean) {
        val dbUser = mainModel.dbUser.value!!
        if (homeDataBean.bir_status == 1 && dbUser.birthday == 0) {
            // Opens 400 ms later on the main thread. showRedPackagePop has already run for the
            // same answer by then.
            Observable.timer(400L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(Consumer<Long> {
                val builder = XPopup.Builder(this)
                builder.dismissOnBackPressed(false)
                builder.dismissOnTouchOutside(false)
                val birthdayPopupView = BirthdayPopupView(
                    this,
                    homeDataBean.bir,
                    homeDataBean.bir_time,
                    homeDataBean.bir_msg
                )
                builder.asCustom(birthdayPopupView)
                birthdayPopupView.show()
            })
            // The flag is set and saved right away, before the timer fires, so a refresh within
            // those 400 ms or any later one does not schedule the popup again.
            dbUser.birthday = 1
            AppDataBase.getInstance().getDBUserDao().insertUser(dbUser)
        }

    }


    /**
     * 菜单切换动画
     */
    private fun selectTagAnim(selectView: View, normal: View, index: Int) {
        if (isAnim) {
            return
        }
        // The head bar changes at once, while the fragment changes only when the animation ends.
        setHeadBar(index)
        isAnim = true
        // Shrinks the current selection over 250 ms. Its end listener still sees the old curView
        // and curSelectView, because this set runs 300 ms and swaps them only at its own end.
        normalTagAnim()
        selectView.visibility = View.VISIBLE

        //放大选中view
        val transAnim = ObjectAnimator.ofFloat(
            selectView,
            "translationY",
            0f,
            SizeUtils.dp2px(-25f).toFloat()
        )
        val scaleAnimX = ObjectAnimator.ofFloat(selectView, "scaleX", 1.0f, 1.5f)
        val scaleAnimY = ObjectAnimator.ofFloat(selectView, "scaleY", 1.0f, 1.5f)
        // Over 300 ms the new icon rises by 25 dp, grows from scale 1.0 to 1.5 and fades in from
        // alpha 0.2. This is the same final state initView gives the home tab.
        val alphaAnim = ObjectAnimator.ofFloat(selectView, "alpha", 0.2f, 1.0f)
        val animatorSet = AnimatorSet()
        animatorSet.play(transAnim).with(scaleAnimX).with(scaleAnimY).with(alphaAnim)
        animatorSet.duration = 300
        animatorSet.start()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // Only here do the current fields move to the new tab. isAnim is cleared, and
            // FragmentUtils.showHide shows the fragment at index while hiding the other three.
            override fun onAnimationEnd(animation: Animator?) {
                curView = normal
                curSelectView = selectView
                isAnim = false
                FragmentUtils.showHide(index, fragmentList)
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
        // The new tab's plain icon is hidden at once while its enlarged icon animates in its
        // place.
        normal.visibility = View.INVISIBLE
    }

    private fun setHeadBar(index: Int) {

        // Only child index of UI_HeadBar stays visible among its first four. For example, index 2
        // leaves child 2 visible and children 0, 1 and 3 invisible, and INVISIBLE keeps their
        // layout space.
        for (i in 0..3) {
            val childAt: View = findViewById<LinearLayoutCompat>(R.id.UI_HeadBar).getChildAt(i)
            if (index == i) {
                childAt.visibility = View.VISIBLE
            } else {
                childAt.visibility = View.INVISIBLE
            }
        }

    }


    /**
     * 恢复动画
     */
    private fun normalTagAnim() {

        //恢复默认view
        val transAnim = ObjectAnimator.ofFloat(
            curSelectView,
            "translationY",
            SizeUtils.dp2px(-27f).toFloat(),
            0f
        )
        val scaleAnimX = ObjectAnimator.ofFloat(curSelectView, "scaleX", 1.5f, 1.0f)
        val scaleAnimY = ObjectAnimator.ofFloat(curSelectView, "scaleY", 1.5f, 1.0f)
        val alphaAnim = ObjectAnimator.ofFloat(curSelectView, "alpha", 1.0f, 0f)
        // Moves the old selected icon back down to 0, shrinks it from 1.5 to 1.0 and fades it to
        // alpha 0.
        val normalSet = AnimatorSet()
        normalSet.play(transAnim).with(scaleAnimX).with(scaleAnimY).with(alphaAnim)
        normalSet.duration = 250
        normalSet.start()
        normalSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // The old tab's plain icon comes back and its enlarged icon is hidden. Its alpha stays
            // 0 until selectTagAnim animates it again from 0.2.
            override fun onAnimationEnd(animation: Animator?) {
                curView.visibility = View.VISIBLE
                curSelectView.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
    }

    override fun setLayout(): Int {
        return R.layout.activity_main
    }


    /**
     * 刷新方案数据
     */
    fun refreshPlanData() {
        // Updates only planList. It shares the planDataObservable built in initData, and unlike
        // refreshData it loads nothing else; the answer still passes through httpErrMsg.
        planDataObservable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<HttpPlanBean>() {
                // Clears the loading state when this single request completes.
                override fun onComplete() {
                    hideLoading()
                }

                override fun onSuccess(model: HttpPlanBean) {
                    // Without braces, the if guards only the planList assignment.
                    if (httpErrMsg(model))
                    mainModel.planList.value = GsonUtils.fromJson<ArrayList<HttpPlanBean.PlanBean>>(
                        model.planList, object : TypeToken<List<HttpPlanBean.PlanBean>>() {}.type
                    )
                }
            })
    }

    override fun onBackPressed() {
        // Back opens a confirmation first. super.onBackPressed runs only from the confirm action,
        // and the cancel action does nothing.
        val confirmPopupView = ConfirmPopupView(
            this,
            "确认退出卡时代",
            "",
            0,
            {
                super.onBackPressed()
            },
            {
            },
            true
        )

        XPopup.Builder(this).asCustom(confirmPopupView)
        confirmPopupView.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results on so the share library receives the ones it asked for.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the RefreshNotifier subscription made in initData, so later events no longer reach
        // this destroyed activity.
        RxBus.getDefault().unregister(this)
        UMShareAPI.get(this).release()
        // Destroys the client that initLocation created last.
        aMapLocationClient.onDestroy()
    }


}
