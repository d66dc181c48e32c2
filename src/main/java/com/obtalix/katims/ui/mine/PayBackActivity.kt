/*
 * Shows the outcome of a payment, chosen by the errCode and payType intent extras, and decides
 * where the user goes next. initData reads both extras, fills in the icon, title, description and
 * button text, and wires the button. onBackPressed repeats the button's navigation, so both exits
 * behave alike. Cancel codes -2 and -1 just close the screen. Success code 0 either resets the app
 * to login (payType 0) or returns to MainActivity (payType 1).
 */
package com.obtalix.katims.ui.mine

import com.blankj.utilcode.util.ActivityUtils

import com.obtalix.katims.R
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.login.LoginActivity
import com.obtalix.katims.ui.main.MainActivity

import kotlinx.android.synthetic.main.activity_pay_back.*

class PayBackActivity : BaseActivity() {

    override fun setTitle(): String = ""

    override fun isDark(): Boolean = false

    override fun setLayout(): Int = R.layout.activity_pay_back

    override fun refreshData() {
    }

    // Expected values are -2, -1 and 0; any other value leaves the layout's default texts, and the
    // button simply finishes.
    private var errCode = 0
    private var payType = 0

    override fun initView() {
    }

    override fun initData() {
        intent?.let {
            // A missing extra reads as 0, so a launch without extras is shown as a successful
            // upgrade.
            errCode = intent.getIntExtra("errCode", 0)
            payType = intent.getIntExtra("payType", 0)
        }

        when(errCode){
            -2->{//cancel
                UI_Icon.setImageResource(R.drawable.ic_pay_cancel)
                UI_Title.text = "您已取消支付"
                UI_Desc.text = ""
                UI_SubmitText.text = "返回"
            }
            -1->{
                UI_Icon.setImageResource(R.drawable.ic_pay_cancel)
                UI_Title.text = "您已取消支付"
                UI_Desc.text = ""
                UI_SubmitText.text = "返回"
            }
            0->{
                UI_Icon.setImageResource(R.drawable.ic_pay_ok)
                if(payType ==0) {//升级成功
                    UI_Title.text = "恭喜你，升级成功！"
                    UI_Desc.text = "重新登录即可生效。"
                    UI_SubmitText.text = "重新登录"
                }else if(payType==1){//高级顾问申请成功
                    UI_Title.text = "高级顾问"
                    UI_Title.text = "支付成功"
                    UI_Desc.text = "恭喜您提交高级顾问申请成功，请耐心等待系统审核，审核结果会短信告知，您也可以在我的页面查看进度。"
                    UI_SubmitText.text = "返回首页"
                }
            }
        }

        UI_Submit.setOnClickListener {
            when(errCode){
                -2->{//cancel
                    finish()
                }
                -1->{
                    finish()
                }
                0->{
                    if(payType ==0) {//升级成功
                        ActivityUtils.finishAllActivities(true)
                        ActivityUtils.startActivity(LoginActivity::class.java)
                    }else if(payType==1){//高级顾问申请成功
                        // Finishes the activities stacked above MainActivity while keeping
                        // MainActivity itself open.
                        ActivityUtils.finishToActivity(MainActivity::class.java, false)
                    }
                }
                else->{
                    finish()
                }
            }

        }
    }

    override fun onBackPressed() {
        when(errCode){
            -2->{//cancel
                super.onBackPressed()
            }
            -1->{
                super.onBackPressed()
            }
            // With errCode 0 and a payType other than 0 or 1, neither branch runs, so back does
            // nothing and the screen stays.
            0->{
                if(payType ==0) {//升级成功
                    ActivityUtils.finishAllActivities(true)
                    ActivityUtils.startActivity(LoginActivity::class.java)
                }else if(payType==1){//高级顾问申请成功
                    ActivityUtils.finishToActivity(MainActivity::class.java, false)
                }
            }
            else->{
                super.onBackPressed()
            }
        }
    }

}
