/*
 * Runs a four-tab screen in which every tab's fragment sits in one container and only the chosen
 * one is shown, while a raised copy of the tapped tab icon is animated into place. initData builds
 * four API observables and refreshData subscribes to them, so initData must run first. Each
 * response is parsed into fields of AuditMainModel, which is obtained through ViewModelProviders
 * and scoped to this activity. A tab switch passes through the shared state curView, curSelectView
 * and isAnim: selectView lowers the old icon with normalTagAnim and raises the new one, and it
 * swaps fragments and updates the state only when its own animation ends.
 */
package com.obtalix.katims.ui.audit

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.obtalix.katims.R
import com.obtalix.katims.entity.AcademyBean
import com.obtalix.katims.entity.AuditCommonHttpBean
import com.obtalix.katims.entity.AuditHomeBean
import com.obtalix.katims.entity.AuditHomeHttpBean.ResultBean.DataBean
import com.obtalix.katims.entity.AuditHomeHttpBean.Content
import com.obtalix.katims.entity.AuditQuestionsHttpBean
import com.obtalix.katims.entity.HomeBannerBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.formatDateYMDHM
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.BaseFragment
import com.obtalix.katims.ui.popup.ConfirmPopupView
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.obtalix.katims.network.ApiCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.audit_main_activity.*

class AuditMainActivity : BaseActivity() {

    // Created once in initView and kept for the activity's lifetime, so switching tabs never
    // recreates a fragment.
    lateinit var auditHomeFragment: AuditHomeFragment
    lateinit var auditQuestionsFragment: AuditQuestionsFragment
    lateinit var auditAcademyFragment: AuditAcademyFragment
    lateinit var auditMineFragment: AuditMineFragment

    // curView is the plain icon of the current tab, hidden while that tab is selected.
    // curSelectView is its raised copy. Both start on the home tab so that normalTagAnim has
    // targets on the first tap.
    lateinit var curView:View
    lateinit var curSelectView:View

    // True from the start of a tab switch until the raise animation ends.
    var isAnim:Boolean = false

    lateinit var mainModel:AuditMainModel

    // Holds the tabs in order 0 to 3, and selectView's index refers to positions in this list.
    var fragments = arrayListOf<BaseFragment>()

    // These are read in refreshData, so they must be assigned in initData before that call, or
    // access throws UninitializedPropertyAccessException.
    private lateinit var schoolListObservable:Observable<AuditCommonHttpBean>
    private lateinit var newListObservable:Observable<AuditCommonHttpBean>
    private lateinit var androidIndexObservable:Observable<AuditCommonHttpBean>
    private lateinit var questionListObservable:Observable<AuditCommonHttpBean>

    override fun setLayout(): Int = R.layout.audit_main_activity

    override fun setTitle(): String = ""

    override fun isDark(): Boolean = false

    override fun initData() {
        schoolListObservable = RetrofitManager.instance.getApiService().getSchoolList()
        newListObservable = RetrofitManager.instance.getApiService().getNewList()
        androidIndexObservable = RetrofitManager.instance.getApiService().getAndroidIndex()
        questionListObservable = RetrofitManager.instance.getApiService().getQuestionList()
    }

    override fun initView() {
        mainModel = ViewModelProviders.of(this).get(AuditMainModel::class.java)
        curView = UI_HomeTab
        curSelectView = UI_HomeTabSelect
        auditHomeFragment = AuditHomeFragment()
        fragments.add(auditHomeFragment)
        auditQuestionsFragment = AuditQuestionsFragment()
        fragments.add(auditQuestionsFragment)
        auditAcademyFragment = AuditAcademyFragment()
        fragments.add(auditAcademyFragment)
        auditMineFragment = AuditMineFragment()
        fragments.add(auditMineFragment)
        // All four fragments are added up front and then only shown or hidden, so each keeps its
        // own state across switches.
        FragmentUtils.add(supportFragmentManager, auditHomeFragment, R.id.UI_Container)
        FragmentUtils.add(supportFragmentManager, auditQuestionsFragment, R.id.UI_Container)
        FragmentUtils.add(supportFragmentManager, auditAcademyFragment, R.id.UI_Container)
        FragmentUtils.add(supportFragmentManager, auditMineFragment, R.id.UI_Container)
        // The filter leaves the three fragments other than home, which are hidden.
        FragmentUtils.showHide(auditHomeFragment, fragments.filter { it !is AuditHomeFragment })

        // The index passed matches the fragment order: 0 home, 1 questions, 2 academy, 3 mine.
        UI_HomeTab.setOnClickListener {
            selectView(UI_HomeTabSelect, UI_HomeTab, 0)
        }
        UI_PlanTab.setOnClickListener {
            selectView(UI_PlanTabSelect, UI_PlanTab, 1)
        }
        UI_ShareTab.setOnClickListener {
            selectView(UI_ShareTabSelect, UI_ShareTab, 2)
        }
        UI_MineTab.setOnClickListener {
            selectView(UI_MineTabSelect, UI_MineTab, 3)
        }
    }

    override fun refreshData() {
        showLoading()
        // merge subscribes to all four sources together and forwards each response whenever it
        // arrives, in any order. onSuccess can therefore run once per response, and each call
        // fills only the sections whose field is non-empty in that response. Requests run on the
        // io scheduler, and results come back on the main thread because they write model values.
        Observable.merge(schoolListObservable, newListObservable, androidIndexObservable, questionListObservable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :ApiCallback<AuditCommonHttpBean>(){
                override fun onFinish() {
                    hideLoading()
                }

                override fun onSuccess(model: AuditCommonHttpBean) {
                    // A response is used only when httpErrMsg(model) returns true.
                    if (httpErrMsg(model)) {
                        if (!TextUtils.isEmpty(model.schoolList)) {
                            // schoolList is a JSON array of DataBean. Each entry becomes an
                            // AcademyBean, with its createTime formatted as a date string.
                            mainModel.academyList.value = GsonUtils.fromJson<ArrayList<DataBean>>(model.schoolList, object :TypeToken<List<DataBean>>(){}.type).map {
                                AcademyBean(it.id, it.title, it.img, formatDateYMDHM(it.createTime.time).toString(), it.address, it.status, it.content)
                            }
                        }
                        if (!TextUtils.isEmpty(model.newMap)) {
                            val homeList = arrayListOf<AuditHomeBean>()
                            val bannerList = arrayListOf<HomeBannerBean>()
                            val newsList = GsonUtils.fromJson<ArrayList<Content>>(model.newMap, object :TypeToken<List<Content>>(){}.type)
                            // model.school is read from the same response that carries newMap, and
                            // its first entry is taken, so that response must hold a non-empty
                            // school list.
                            val schools = GsonUtils.fromJson<ArrayList<DataBean>>(model.school, object :TypeToken<List<DataBean>>(){}.type)
                            val firstSchool = schools[0]
                            // The first four news items feed the banner, the rest the home list
                            newsList.forEachIndexed { index, news ->
                                if (index < 4) {
                                    bannerList.add(HomeBannerBean(news.thumbnail_pic_s, news.title, "", ""))
                                } else {
                                    // With 10 news items, indexes 0 to 3 go to the banner and 6
                                    // items go to homeList. Each item gets type 0 and a random
                                    // display count from 100 to 999, because 100 plus a fraction
                                    // of 900 is truncated by toInt.
                                    homeList.add(AuditHomeBean(news.url, news.thumbnail_pic_s,
                                        news.title, news.author_name, (100 + Math.random() * 900).toInt().toString(),
                                        0, news.date, news.url, GsonUtils.toJson(news),
                                        news.collection, news.subscribe, news.uniquekey
                                    ))
                                }
                            }
                            // The first school entry is shown as the fourth home item
                            if (homeList.size > 3) {
                                // With 6 news items in homeList, the school entry is inserted at
                                // index 3 as type 1, which makes 7 items. When homeList holds 3 or
                                // fewer items, no school entry is added.
                                homeList.add(3, AuditHomeBean(firstSchool.id, firstSchool.img, firstSchool.title, "", "", 1,
                                    formatDateYMDHM(firstSchool.createTime.time).toString(), firstSchool.status, firstSchool.content))
                            }
                            mainModel.bannerList.value = bannerList
                            mainModel.homeList.value = homeList
                        }
                        // Profile and follow counts are updated only when the response carries a
                        // non-empty name.
                        if (!TextUtils.isEmpty(model.name)) {
                            mainModel.userName.value = model.name
                            mainModel.userId.value = model.merId
                            mainModel.avatarUrl.value = model.userImg

                            mainModel.followingCount.value = model.guanzhu
                            mainModel.followersCount.value = model.beiguanzhu
                        }
                        if (!TextUtils.isEmpty(model.questionList)) {
                            val questions = arrayListOf<AuditQuestionsHttpBean>()
                            val httpList = GsonUtils.fromJson<ArrayList<AuditQuestionsHttpBean>>(model.questionList, object :TypeToken<List<AuditQuestionsHttpBean>>(){}.type)
                            httpList.forEachIndexed { index, auditQuestionsHttpBean ->
                                if (index == 3 || index == 6 || index ==9) {
                                    auditQuestionsHttpBean.pageType = 1
                                }
                                questions.add(auditQuestionsHttpBean)
                            }
                            mainModel.questionsData.value = questions
                        }
                    }
                }
            })
    }

    private fun selectView(select:View, normal:View, index:Int) {
        // Taps on the selected tab, and taps while a switch animates, are ignored. The flag is
        // cleared only in onAnimationEnd of the set below.
        if (isAnim || select == curSelectView) {
            return
        }
        isAnim = true
        normalTagAnim()
        select.visibility = View.VISIBLE
        // Over 300 ms the raised icon moves 25 dp up, grows to 1.5 times its size and fades in
        // from 0.2, with all four changes running together.
        val transAnim = ObjectAnimator.ofFloat(select, "translationY", 0f, SizeUtils.dp2px(-25f).toFloat())
        val scaleAnimX = ObjectAnimator.ofFloat(select, "scaleX", 1f, 1.5f)
        val scaleAnimY = ObjectAnimator.ofFloat(select, "scaleY", 1f, 1.5f)
        val alphaAnim = ObjectAnimator.ofFloat(select, "alpha", 0.2f, 1f)
        AnimatorSet().apply {
            play(transAnim).with(scaleAnimX).with(scaleAnimY).with(alphaAnim)
            duration = 300
            start()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    curView = normal
                    curSelectView = select
                    isAnim = false
                    // Shows the fragment at index and hides the others. State is updated here,
                    // rather than at the tap, so a cancelled or running animation leaves the old
                    // tab recorded.
                    FragmentUtils.showHide(index, fragments.toList())
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            })
        }
        // The plain icon of the new tab is hidden at once while its raised copy animates in.
        normal.visibility = View.INVISIBLE
    }

    // Reverses the raised state of the current tab in 250 ms. When it ends, the plain icon is
    // shown again and the raised copy is hidden. Its listener reads curView and curSelectView at
    // end time. They still point to the old tab because selectView changes them only when its own
    // 300 ms animation ends, after this one.
    private fun normalTagAnim() {
        val transAnim = ObjectAnimator.ofFloat(curSelectView, "translationY", SizeUtils.dp2px(-25f).toFloat(), 0f)
        val scaleAnimX = ObjectAnimator.ofFloat(curSelectView, "scaleX", 1.5f, 1f)
        val scaleAnimY = ObjectAnimator.ofFloat(curSelectView, "scaleY", 1.5f, 1f)
        val alphaAnim = ObjectAnimator.ofFloat(curSelectView, "alpha", 1f, 0f)
        AnimatorSet().apply {
            play(transAnim).with(scaleAnimX).with(scaleAnimY).with(alphaAnim)
            duration = 250
            start()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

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
    }

    override fun onBackPressed() {
        // Shows a confirmation popup. Only its confirm action calls super.onBackPressed, and the
        // other action does nothing, so the activity stays open.
        val view = ConfirmPopupView(this, "确认退出卡时代", "", 0,
            { super.onBackPressed() },
            {}, true)
        XPopup.Builder(this).asCustom(view).show()
    }
}
