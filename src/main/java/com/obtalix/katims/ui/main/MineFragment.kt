/*
 * Renders the profile screen from LiveData in a MainModel shared with the host activity, and sends
 * taps on to other activities. initView attaches click listeners and initData subscribes
 * observers. Several observers copy values (avatar URL, withdrawable amount, help URL, flags) into
 * fields that the click handlers later put into Intent extras. Some entries first pass checks on
 * the host BaseActivity: real name, debit card and transaction password. The balance area switches
 * between real and masked text through moneyFlag.
 */
package com.obtalix.katims.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.obtalix.katims.R
import com.obtalix.katims.tool.checkDebitCard
import com.obtalix.katims.tool.checkRealName
import com.obtalix.katims.tool.checkTransPW
import com.obtalix.katims.tool.starOfName
import com.obtalix.katims.tool.starOfPhone
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.BaseFragment
import com.obtalix.katims.ui.home.UpBrokerActivity
import com.obtalix.katims.ui.mine.AvatarActivity
import com.obtalix.katims.ui.mine.CardPackActivity
import com.obtalix.katims.ui.mine.CashActivity
import com.obtalix.katims.ui.mine.FaceToFaceActivity
import com.obtalix.katims.ui.mine.FriendActivity
import com.obtalix.katims.ui.mine.HelpCenterActivity
import com.obtalix.katims.ui.mine.MemberUpActivity
import com.obtalix.katims.ui.mine.ProfitActivity
import com.obtalix.katims.ui.mine.PyramidActivity
import com.obtalix.katims.ui.mine.RealNameActivity
import com.obtalix.katims.ui.mine.SecurityInfoActivity
import com.obtalix.katims.ui.mine.SettingActivity
import com.obtalix.katims.ui.mine.TransactionListActivity
import kotlinx.android.synthetic.main.fragment_mine.*
import app.config.ApiConfig
import com.obtalix.katims.image.ImageLoader.loadImage

class MineFragment : BaseFragment() {

    /**
     * Scoped to the activity rather than the fragment, so this fragment reads the same MainModel
     * instance as the activity and its other fragments.
     */
    private lateinit var viewModel: MainModel
    /**
     * This field and the next two keep their defaults until their observers fire, so a tap before
     * data arrives passes 0 or an empty string.
     */
    private var showupcode = 0
    private var allowchangephone = 0
    private var avatarUrl = ""
    /**
     * Withdrawable amount handed to CashActivity; its observer stores "0" when the LiveData value
     * is null.
     */
    private var KTXMoney = ""
    private var moneyFlag = true//true为余额、false为*****
    /**
     * Last incomeText value, kept so that unmasking can restore it without waiting for a new
     * emission.
     */
    private var moneyText = ""
    /**
     * Filled by the helpH5 observer and passed as the "url" extra to HelpCenterActivity; it stays
     * empty until that observer fires.
     */
    var helpH5 = ""

    companion object {
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    override fun setLayout(): Int = R.layout.fragment_mine

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Assigned before the superclass callback so the lateinit field is set before any later
        // use in initData.
        viewModel = ViewModelProviders.of(requireActivity()).get(MainModel::class.java)
        super.onActivityCreated(savedInstanceState)
    }

    override fun initView() {
        UI_Avatar.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireContext(), AvatarActivity::class.java)
            intent.putExtra("avatarUrl", avatarUrl)
            ActivityUtils.startActivity(intent)
        }

        UI_Setting.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireContext(), SettingActivity::class.java)
            intent.putExtra("allowchangephone", allowchangephone)
            ActivityUtils.startActivity(intent)
        }

        UI_MyCard.setOnClickListener {
            // Safe cast: if the host is not a BaseActivity, the tap is ignored and nothing opens.
            val baseActivity = requireActivity() as? BaseActivity
            if (baseActivity != null)
                if (checkRealName(baseActivity)) {
                    ActivityUtils.startActivity(CardPackActivity::class.java)
                }
        }

        UI_Help.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireContext(), HelpCenterActivity::class.java)
            intent.putExtra("url", helpH5)
            ActivityUtils.startActivity(intent)
        }

        UI_Relation.setOnClickListener {
            ActivityUtils.startActivity(PyramidActivity::class.java)
        }

        UI_Friend.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireContext(), FriendActivity::class.java)
            intent.putExtra("showupcode", showupcode)
            ActivityUtils.startActivity(intent)
        }

        UI_Transaction.setOnClickListener {
            ActivityUtils.startActivity(TransactionListActivity::class.java)
        }

        UI_Earnings.setOnClickListener {
            ActivityUtils.startActivity(ProfitActivity::class.java)
        }

        UI_FaceToFace.setOnClickListener {
            val baseActivity = requireActivity() as? BaseActivity
            if (baseActivity != null)
                if (checkRealName(baseActivity)) {
                    ActivityUtils.startActivity(FaceToFaceActivity::class.java)
                }
        }

        UI_Cash.setOnClickListener {
            val baseActivity = requireActivity() as? BaseActivity
            if (baseActivity != null)
                // The checks short-circuit from left to right, so the debit card is checked only
                // after the real-name check passes, and the transaction password only after both
                // pass.
                if (checkRealName(baseActivity)
                    && checkDebitCard(baseActivity)
                    && checkTransPW(baseActivity)
                ) {
                    val intent = Intent()
                    intent.setClass(requireContext(), CashActivity::class.java)
                    intent.putExtra("KTXMoney", KTXMoney)
                    ActivityUtils.startActivity(intent)
                }
        }

        UI_BrokerCardView.setOnClickListener {
            ActivityUtils.startActivity(UpBrokerActivity::class.java)
        }

        // When a forced update is flagged, no listener is attached and tapping the member-upgrade
        // view does nothing.
        if (!ApiConfig.isForceUpdate()) {
            UI_MemberUp.setOnClickListener {
                val baseActivity = requireActivity() as? BaseActivity
                if (baseActivity != null) {
                    if (checkRealName(baseActivity)) {
                        ActivityUtils.startActivity(MemberUpActivity::class.java)
                    }
                }
            }
        }

        // Each tap flips between the real amounts and the masked text; the incomeText observer reads the
        // same flag, so the choice survives data updates.
        UI_MoneyRelativeLayout.setOnClickListener {
            moneyFlag = !moneyFlag
            if (moneyFlag) {
                UI_Money.text = moneyText
            } else {
                // Must match the masked text in the incomeText observer, or the two paths would show
                // different placeholders.
                UI_Money.text = "总收益 ***元\n可提现 ***元\n日收益 ***元"
            }
        }

        UI_SecurityInfo.setOnClickListener {
            ActivityUtils.startActivity(SecurityInfoActivity::class.java)
        }
    }

    override fun initData() {
        // Observers are bound to the fragment view's lifecycle, so they fire only while it exists.
        viewModel.userImg.observe(viewLifecycleOwner, Observer {
            // Safe call because the synthetic view can be null. The URL is stored whether or not
            // the image loads.
            UI_Avatar?.let { avatar -> loadImage(avatar, it) }
            avatarUrl = it ?: ""
        })

        viewModel.userStatus.observe(viewLifecycleOwner, Observer {
            // Only a status of exactly 1 counts as verified; null or any other value shows the
            // unverified state.
            if (it == 1) {
                UI_RealNameState.text = "已认证"
                // The listener is replaced on each emission, so only the handler for the current
                // status stays attached.
                UI_RealNameState.setOnClickListener {
                    ToastUtils.showShort("已认证")
                }
            } else {
                UI_RealNameState.text = "未认证"
                UI_RealNameState.setOnClickListener {
                    // Started through the host activity with request code 201, so the result
                    // arrives in the activity's onActivityResult rather than in this fragment.
                    ActivityUtils.startActivityForResult(
                        requireActivity(),
                        RealNameActivity::class.java, 201
                    )
                }
            }
        })

        viewModel.userLevel.observe(viewLifecycleOwner, Observer {
            // A null level falls back to 1, both for the displayed role name and for the persisted
            // value.
            UI_UserLevelName.setText(ApiConfig.getUserRoleName(it ?: 1))
            // Stores the level in the named SharedPreferences file under "sp_level_user" each time
            // the level changes.
            SPUtils.getInstance("卡时代").put("sp_level_user", it ?: 1)
        })

        viewModel.phone.observe(viewLifecycleOwner, Observer {
            UI_PhoneNumber.text = starOfPhone(it ?: "")
        })

        viewModel.incomeText.observe(viewLifecycleOwner, Observer {
            // A null value becomes "0". It is stored even while masked, so the next unmask shows
            // the newest amount.
            moneyText = it ?: "0"
            if (moneyFlag) {
                UI_Money.text = moneyText
            } else {
                UI_Money.text = "总收益 ***元\n可提现 ***元\n日收益 ***元"
            }
        })

        viewModel.ktxMoney.observe(viewLifecycleOwner, Observer {
            // Only cached for the Cash click handler; nothing on screen shows this value.
            KTXMoney = it ?: "0"
        })

        viewModel.showBroker.observe(viewLifecycleOwner, Observer {
            // Only the value 1 shows the broker card; null hides it with GONE, which frees its
            // layout space.
            UI_BrokerCardView.visibility =
                if (it == 1) View.VISIBLE else View.GONE
        })

        viewModel.brokerStatus.observe(viewLifecycleOwner, Observer {
            // Null status becomes an empty label rather than leaving the previous text.
            UI_BrokerState.text = it ?: ""
        })

        viewModel.userName.observe(viewLifecycleOwner, Observer {
            UI_Name.text = starOfName(it ?: "")
        })

        viewModel.helpH5.observe(viewLifecycleOwner, Observer {
            helpH5 = it ?: ""
        })

        viewModel.showUpCode.observe(viewLifecycleOwner, Observer {
            // Stored for the "showupcode" extra sent to FriendActivity; null becomes 0.
            showupcode = it ?: 0
        })

        viewModel.allowChangePhone.observe(viewLifecycleOwner, Observer {
            // Stored for the "allowchangephone" extra sent to SettingActivity; null becomes 0.
            allowchangephone = it ?: 0
        })
    }

    /**
     * Empty, so a refresh request reloads nothing here; the screen updates only through the
     * LiveData observers.
     */
    override fun refreshData() {
    }

}
