/*
 * Shows a member screen: a ViewPager of step images, with a submit button whose label and enabled
 * state follow the member level from the memberUp request. initData fetches a MemberUpBean on an
 * IO thread and, on the main thread, stores it in memberUpBean. It then fills dataList, which was
 * handed to MemberPageAdapter in initView, notifies the adapter and picks the starting page.
 * setBtn reads memberUpBean, so it must only run after a successful response has set it, and page
 * changes re-run it with the selected index. Once the bean is loaded, tapping submit opens
 * PayActivity with pageType 0, the bean's money and a level-specific title.
 */
package com.obtalix.katims.ui.mine

import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.obtalix.katims.network.ApiCallback
import com.blankj.utilcode.util.ActivityUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.obtalix.katims.R
import com.obtalix.katims.adapter.MemberPageAdapter
import com.obtalix.katims.entity.MemberBean
import com.obtalix.katims.entity.MemberUpBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.AlphaPageTransformer
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_member_up.*

class MemberUpActivity : BaseActivity() {
    // Pager page list, filled only in onSuccess from the level in the response; it is created
    // before initView because the adapter is built from it there.
    private val dataList = ArrayList<MemberBean>()
    private lateinit var memberPageAdapter: MemberPageAdapter
    // Assigned only after httpErrMsg accepts a response, which is why the submit click checks
    // isInitialized before reading it.
    lateinit var memberUpBean: MemberUpBean

    override fun isDark(): Boolean {
        return false
    }

    override fun setLayout(): Int {
        return R.layout.activity_member_up
    }

    override fun refreshData() {
    }

    override fun initView() {
        memberPageAdapter = MemberPageAdapter(this, dataList)
        // Gap between adjacent pages, in pixels.
        UI_ViewPager.pageMargin = 20
        // The true argument makes ViewPager draw pages from last to first, as this transformer is
        // applied.
        UI_ViewPager.setPageTransformer(true, AlphaPageTransformer())
        UI_ViewPager.adapter = memberPageAdapter
        UI_ViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The selected index matters only for level 3, where it picks which date text setBtn
            // shows.
            override fun onPageSelected(position: Int) {
                setBtn(position)
            }
        })

        UI_Submit.setOnClickListener {
            // Ignores taps before a response has arrived or after one was rejected, when
            // memberUpBean is still unset.
            if (!::memberUpBean.isInitialized) return@setOnClickListener
            var intent = Intent().apply {
                // pageType 0 makes PayActivity use the title extra for its toolbar, and it is also
                // sent as the first memberPay argument.
                putExtra("pageType", 0)
                putExtra("value", memberUpBean.money)
                putExtra(
                    "title", when (memberUpBean.level) {
                        1 -> {
                            "升级经理"
                        }
                        2 -> {
                            "激活经理"
                        }
                        else -> {
                            ""
                        }
                    }
                )
                setClass(this@MemberUpActivity, PayActivity::class.java)
            }
            ActivityUtils.startActivity(intent)
        }
    }

    override fun initData() {
        // Hidden again in the onFinish() override below.
        showLoading()
        RetrofitManager
            .instance
            .getApiService()
            .memberUp(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<MemberUpBean>() {
                override fun onSuccess(model: MemberUpBean) {
                    // The response is used only when httpErrMsg(model) returns true; otherwise
                    // nothing is stored and the pager stays empty.
                    if (httpErrMsg(model)) {
                        memberUpBean = model
                        // pages shown depend on the member level
                        when (model.level) {
                            // Levels 1 and 3 get two pages (images 1 and 3), level 2 gets three
                            // (images 1, 2, 3), and any other level adds none.
                            1 -> {
                                dataList.add(MemberBean(R.mipmap.bf_img_yonghuliucheng1))
                                dataList.add(MemberBean(R.mipmap.bf_img_yonghuliucheng3))
                            }
                            2 -> {
                                dataList.add(MemberBean(R.mipmap.bf_img_yonghuliucheng1))
                                dataList.add(MemberBean(R.mipmap.bf_img_yonghuliucheng2))
                                dataList.add(MemberBean(R.mipmap.bf_img_yonghuliucheng3))
                            }
                            3 -> {
                                dataList.add(MemberBean(R.mipmap.bf_img_yonghuliucheng1))
                                dataList.add(MemberBean(R.mipmap.bf_img_yonghuliucheng3))
                            }
                            else -> {
                            }
                        }
                        // The adapter must be told after dataList changes, or the ViewPager keeps
                        // its old page count.
                        memberPageAdapter.notifyDataSetChanged()
                        // Sets the button for page 0 first; for level 3, setCurrentItem(1) below
                        // then fires onPageSelected, which calls setBtn(1) and shows the
                        // borkertime text.
                        setBtn(0)
                        when (model.level) {
                            1 -> {
                                UI_ViewPager.setCurrentItem(0)
                            }
                            2 -> {
                                // Level 2 opens on its middle page (image 2), and level 3 opens on
                                // its last page (image 3); for page 0 setCurrentItem changes
                                // nothing, so the label from setBtn(0) stays.
                                UI_ViewPager.setCurrentItem(1)
                            }
                            3 -> {
                                UI_ViewPager.setCurrentItem(1)
                            }
                            else -> {
                                UI_ViewPager.setCurrentItem(0)
                            }
                        }
                    }
                }

                override fun onFinish() {
                    hideLoading()
                }

            })
    }

    override fun setTitle(): String {
        return "会员特权"
    }

    // For levels 1, 2 and any other level, the button depends on the level alone; index is read
    // only for level 3.
    private fun setBtn(index: Int) {
        when (memberUpBean.level) {
            1 -> {
                UI_Submit.isEnabled = true
                UI_SubmitText.text = "点击升级经理"
            }
            2 -> {
                UI_Submit.isEnabled = true
                UI_SubmitText.text = "点击激活经理"
            }
            3 -> {
                // Level 3 disables submit and shows a dated status: index 0 uses createtime, index
                // 1 uses borkertime, and any other index gets fallback text.
                UI_Submit.isEnabled = false
                UI_SubmitText.text = when (index) {
                    0 -> {
                        "您已于${memberUpBean.createtime}注册为免费用户"
                    }
                    1 -> {
                        "您已于${memberUpBean.borkertime}升级为经理"
                    }
                    else -> {
                        "缺省"
                    }
                }
            }
            else -> {
                // Any level other than 1 to 3 gets the same enabled button and label as level 1.
                UI_Submit.isEnabled = true
                UI_SubmitText.text = "点击升级经理"
            }
        }
    }
}
