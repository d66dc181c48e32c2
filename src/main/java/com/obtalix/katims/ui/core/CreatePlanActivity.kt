/*
 * Builds a repayment plan for one of the user's cards. The user picks a card in the banner, then
 * sets a city, an amount, at least two calendar dates, a frequency and a rate tier.
 * calculateAmount sends these to the server and keeps the reply in createPlanBean. Every input
 * change goes through resetAmount, which sets it back to null, so review, submit and the breakdown
 * panel all need a fresh calculation first. Submitting asks for confirmation and a pay password.
 * If the server reports the channel is not open, a web page or an SMS-code flow is offered.
 * initData depends on views and the adapter that initView sets up, so initView must run first.
 */
package com.obtalix.katims.ui.core

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import cn.bingoogolapple.bgabanner.BGABanner
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.SPUtils
import com.obtalix.katims.R
import com.obtalix.katims.adapter.DatePlanAdapter
import com.obtalix.katims.app.LocationHelper
import com.obtalix.katims.entity.ChannelBean
import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.entity.CreatePlanBean
import com.obtalix.katims.entity.PlanCardBean
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.AmountInputFilter
import com.obtalix.katims.tool.TextWatcherAdapter
import com.obtalix.katims.tool.checkTransPW
import com.obtalix.katims.tool.decimalFormatMoneyHide
import com.obtalix.katims.tool.formatCardNumberStar
import com.obtalix.katims.tool.getTimesnight
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.image.ImageLoader.loadImage
import com.obtalix.katims.tool.starOfName
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.WebViewActivity
import com.obtalix.katims.ui.popup.BindCardPopupView
import com.obtalix.katims.ui.popup.ConfirmPopupView
import com.obtalix.katims.ui.view.expandablelayout.ExpandableLayout
import com.obtalix.katims.ui.view.passview.PayDialog
import com.obtalix.katims.ui.view.passview.PayPassView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

class CreatePlanActivity : BaseActivity() {

    /**
     * Assigned in initCalendar from the date ExpandableLayout. setCardInfo and reset both use it,
     * so neither may run before initCalendar.
     */
    private lateinit var calendarView: CalendarView
    private lateinit var dateRecyclerView: RecyclerView
    /**
     * totalValue through warning are looked up in initManifests from the breakdown
     * ExpandableLayout. Because resetAmount writes totalValue, any path that resets before
     * initManifests has run would hit an uninitialized lateinit.
     */
    private lateinit var totalValue: TextView
    private lateinit var revolvingFundDesc: TextView//周转金 desc
    private lateinit var revolvingFundValue: TextView//周转金额
    private lateinit var serviceChargeValue: TextView//还款手续费
    private lateinit var serviceChargeDesc: TextView//手续费desc
    private lateinit var countValue: TextView//次数费用
    private lateinit var serviceChargeValue2: TextView//手续费本身产生的手续费
    private lateinit var serviceChargeDesc2: TextView//手续费desc2
    private lateinit var serviceChargeTotalValue: TextView//手续费总值
    private lateinit var warning: TextView//warning

    /**
     * Today's date as the calendar view reports it, captured in initCalendar. The month is
     * 1-based, which is why reset subtracts 1 before handing it to java.util.Calendar.
     */
    private var curYear = 0
    private var curMonth = 0
    private var curDay = 0

    /**
     * The card shown in the banner, set only by setCardInfo. It stays uninitialized when the card
     * list is empty, and calculateAmount checks for that with isInitialized.
     */
    private lateinit var cardBean: PlanCardBean.CardBean
    /**
     * The last calculation the server accepted (kt_status 1). Null means either nothing has been
     * calculated or an input changed afterwards.
     */
    private var createPlanBean: CreatePlanBean? = null
    /**
     * Selected repayment dates. DatePlanAdapter holds this same list, so every change must be
     * followed by notifyDataSetChanged.
     */
    private val dateList = arrayListOf<Calendar>()
    /**
     * One inflated banner page per card, in the same order as cardList, so a banner position
     * indexes cardList directly.
     */
    private val cardViewList = arrayListOf<View>()
    private val cardList = arrayListOf<PlanCardBean.CardBean>()

    //高级选项-------------------------
    private var rateState = 0

    //请求参数---------------------------
    private var areaCode: String = ""
    /**
     * Display name of the request city. The code sent to the server lives separately in areaCode.
     */
    private var areaName: String = ""
    /**
     * The trimmed amount text captured by calculateAmount. submitPlan sends this value, and it is
     * also copied into the bean's repayAmount.
     */
    private var payAmountPerDay = ""
    /**
     * Radio mapping: 1 is the default one-day option, 2 is week and 3 is half month. The number is
     * sent as is to calculatePlan and, as a string, to submitPlan.
     */
    private var frequency = 1

    /**
     * Created in initCalendar around dateList, and shows the chosen dates in the date layout's
     * header.
     */
    private lateinit var datePlanAdapter: DatePlanAdapter

    /**
     * Receives the city picker's result, which is started with request code 200 in initView. Only
     * result code 300 with non-null data is accepted. Because the city is a calculation parameter,
     * any earlier result is then invalidated.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == 300 && data != null) {
            areaCode = data.getStringExtra("areaCode") ?: ""
            areaName = data.getStringExtra("areaName") ?: ""
            findViewById<TextView>(R.id.UI_Location).text = areaName
            this.resetAmount()
            LogUtils.d("选择了: $areaName   $areaCode")
        }
    }

    /**
     * 金额变化 重置状态
     */
    private fun resetAmount() {
        // Restoring the prompt and dropping createPlanBean is what blocks review, submit and
        // opening the breakdown until calculateAmount succeeds again.
        totalValue.text = "点击计算周转金"
        createPlanBean = null
        //检测可折叠布局是否展开 展开则关闭
        if (findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).isOpened) {
            findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).close()
        }
    }

    /**
     * Does nothing when no calculation is held. The refund note is total_zhj minus toalFree; for
     * example 1050.0 and 50.0 show as 1000.0 after decimalFormatMoneyHide.
     */
    private fun refreshAmountView() {
        createPlanBean?.let { it ->
            //刷新数据
            totalValue.text = decimalFormatMoneyHide(it.total_zhj)
            revolvingFundDesc.text = "注:方案完成后会退还${decimalFormatMoneyHide(it.total_zhj.minus(it.toalFree))}元"
            revolvingFundValue.text = decimalFormatMoneyHide(it.total_zhj).toString()
            serviceChargeDesc.text = "注:还款金额 × 本人还款费率${it.bigfl}"
            serviceChargeValue.text = decimalFormatMoneyHide(it.rate_money).toString()
            countValue.text = decimalFormatMoneyHide(it.times_money.toDouble()).toString()
            serviceChargeDesc2.text = "注:交易过程中手续费本身产生的手续费  "
            serviceChargeValue2.text = decimalFormatMoneyHide(it.free_free).toString()
            serviceChargeTotalValue.text = decimalFormatMoneyHide(it.toalFree).toString()
            warning.text = "请确保卡内余额大于${decimalFormatMoneyHide(it.total_zhj)}元，以免方案失败！"
        }
    }

    /**
     * Submitting needs, in order: a held calculation, a passing checkTransPW, then confirmation in
     * a popup and finally the pay password.
     */
    private fun submitPlan() {
        if (createPlanBean == null) {
            ToastUtils.showShort("请先计算周转金!")
            return
        }

        // Returns quietly when checkTransPW reports false; any prompt is that helper's job.
        if (!checkTransPW(this)) return

        KeyboardUtils.hideSoftInput(this)

        // The confirm callback opens the password dialog and the cancel callback does nothing. The
        // balance line falls back to 0.0 if the bean is null.
        val builder = XPopup.Builder(this)
        val view = ConfirmPopupView(this, "信息核对", "信用卡：${cardBean.bankName} \n" +
                "还款金额：$payAmountPerDay\n" + "请确保卡内余额大于${decimalFormatMoneyHide((createPlanBean?.total_zhj) ?: 0.0)}元，以免方案失败！",
                0, {
            //进行支付密码输入层
            val payDialog = PayDialog(this)
            // The dialog cannot be dismissed by tapping outside. Close and "forget" both just
            // dismiss it, and the forget link text is set to "".
            payDialog.setCanceledOnTouchOutside(false)
            payDialog.getPassView().setForgetText("")
            payDialog.getPassView().setPayClickListener(object : PayPassView.OnPayClickListener {
                override fun onPayClose() {
                    payDialog.dismiss()
                }

                override fun onPayForget() {
                    payDialog.dismiss()
                }

                // The password is sent as the lowercase MD5 hex string. plan_time is cut at its
                // first hyphen and trimmed, so "A - B" sends "A".
                override fun onPassFinish(pwd: String?) {
                    showLoading()
                    //提交
                    createPlanBean?.let {
                        // Every figure is sent back exactly as the server calculated it, together
                        // with the current areaCode, payAmountPerDay and frequency.
                        RetrofitManager.instance.getApiService().submitPlan(
                                areaCode, it.kt_acq, payAmountPerDay, it.total_zhj.toString(), it.list, it.bigfl,
                                it.plan_time.split("-")[0].trim(), EncryptUtils.encryptMD5ToString(pwd).toLowerCase(),
                                it.rate_money.toString(), it.times_money.toString(), it.toalFree.toString(), it.free_free.toString(), frequency.toString())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : ApiCallback<CommonHttpBean>() {
                                    override fun onFinish() {
                                        hideLoading()
                                    }

                                    // Only when httpErrMsg accepts the reply does the form page
                                    // (UI_Page1) give way to the result page (UI_Page0).
                                    override fun onSuccess(model: CommonHttpBean) {
                                        if (httpErrMsg(model)) {
                                            findViewById<LinearLayoutCompat>(R.id.UI_Page1).visibility = View.GONE
                                            findViewById<LinearLayoutCompat>(R.id.UI_Page0).visibility = View.VISIBLE
                                        }
                                    }
                                })
                    }
                    // Runs right after the request is started, not when it ends; the loading
                    // indicator covers the wait.
                    payDialog.dismiss()
                }
            })
        }, {}, true)
        builder.asCustom(view)
        view.show()
    }

    /**
     * Empty override; this screen has nothing to refresh.
     */
    override fun refreshData() {

    }

    override fun setTitle(): String {
        return "制定方案"
    }

    override fun setLayout(): Int {
        return R.layout.activity_create_plan
    }

    override fun isDark(): Boolean {
        return false
    }

    /**
     * Wires the rate tabs, loads the city, builds one banner page per card from the intent extras,
     * then clears all inputs through reset.
     */
    override fun initData() {
        intent?.apply {
            findViewById<TextView>(R.id.UI_BigRate).setOnClickListener {
                setRateState(1)
            }
            findViewById<TextView>(R.id.UI_SmallRate).setOnClickListener { setRateState(0) }
            //载入定位城市
            areaName = LocationHelper.getInstance().getCityName()
            if (areaName.isEmpty()) {
                areaName = SPUtils.getInstance("卡时代").getString("sp_location_city", "")
            }
            if (areaName.isEmpty()) {
                areaName = SPUtils.getInstance("卡时代").getString("sp_http_city", "")
            }
            findViewById<TextView>(R.id.UI_Location).text = areaName
            areaCode = LocationHelper.getInstance().getCityCode()

            findViewById<TextView>(R.id.UI_Msg).text = getStringExtra("msg")
            cardList.clear()
            cardViewList.clear()
            // Expects a serializable ArrayList of CardBean under "cardList". Each call clears both
            // lists first, so they cannot collect duplicates.
            cardList.addAll(getSerializableExtra("cardList") as ArrayList<PlanCardBean.CardBean>)
            if (cardList.size > 0) {
                val inflater: LayoutInflater = LayoutInflater.from(this@CreatePlanActivity);
                for (data in cardList) {
                    val view = inflater.inflate(R.layout.item_repayment, null)
                    loadImage(view.findViewById(R.id.UI_CardIcon), data.bankImg)
                    view.findViewById<TextView>(R.id.UI_CardName).text = data.bankName
                    // The card number and holder name are shown masked, through
                    // formatCardNumberStar and starOfName.
                    view.findViewById<TextView>(R.id.UI_CardNumber).text = formatCardNumberStar(data.bankAccount)
                    view.findViewById<TextView>(R.id.UI_CardOwner).text = "持卡人:${starOfName(data.bankAccountName)}"
                    view.findViewById<TextView>(R.id.UI_EntrustState).text = data.status
                    view.findViewById<TextView>(R.id.UI_Limit).text = data.limitMoney
                    view.findViewById<TextView>(R.id.UI_ZDay).text = "${data.billDay}日"
                    view.findViewById<TextView>(R.id.UI_HDay).text = "${data.repaymentDay}日"
                    cardViewList.add(view)
                }
                // The first card is active by default, matching banner page 0.
                setCardInfo(cardList[0])
                findViewById<BGABanner>(R.id.UI_Banner).setData(cardViewList)
                // If a "cardNumber" extra is given, the banner jumps to the first card whose
                // bankAccount equals it.
                val cardNumber = getStringExtra("cardNumber")
                //定位到传入卡号对应的卡片
                if (!TextUtils.isEmpty(cardNumber)) {

                    var idx =
                            cardList.indexOfFirst { data ->
                                data.bankAccount == cardNumber
                            }

                    findViewById<BGABanner>(R.id.UI_Banner).setCurrentItem(idx)

                }
            } else {
                // With no cards, cardBean is never set and the banner gets no pages.
                ToastUtils.showShort("您的信用卡有方案正在执行，请完成方案后再添加方案")
            }
        }
        // reset uses calendarView and datePlanAdapter, which initView created through
        // initCalendar.
        this.reset()


    }


    /**
     * Sets up listeners on every input. Each input that feeds the calculation ends in resetAmount,
     * either directly or through reset.
     */
    override fun initView() {
        findViewById<LinearLayoutCompat>(R.id.UI_Page0).visibility = View.GONE
        findViewById<LinearLayoutCompat>(R.id.UI_Page1).visibility = View.VISIBLE

        findViewById<CardView>(R.id.UI_SubmitCancel).setOnClickListener {
            finish()
        }
        // Review opens PlanDescActivity with the held bean, type 0 and the current card, and only
        // after a calculation exists.
        findViewById<TextView>(R.id.UI_Review).setOnClickListener {
            if (createPlanBean == null) {
                ToastUtils.showShort("请先计算周转金!")
            } else
            Intent().apply {
                setClass(this@CreatePlanActivity, PlanDescActivity::class.java)
                putExtra("data", createPlanBean)
                putExtra("type", 0)
                putExtra("cardBean", cardBean)
                ActivityUtils.startActivity(this)
            }

        }

        // Input goes through AmountInputFilter. The editor action just hides the keyboard and
        // consumes the event. Any text change drops the held calculation.
        findViewById<EditText>(R.id.UI_PlanAmountEditText).filters = arrayOf(AmountInputFilter())
        findViewById<EditText>(R.id.UI_PlanAmountEditText).setOnEditorActionListener { _, _, _ ->
            KeyboardUtils.hideSoftInput(this@CreatePlanActivity)
            true
        }
        findViewById<EditText>(R.id.UI_PlanAmountEditText).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable?) {
                resetAmount()
            }
        })
        //初始化日历
        initCalendar()

        // Unknown ids, including the one-day button, fall back to 1, the same value reset restores
        // by checking UI_RadioOneDay.
        findViewById<RadioGroup>(R.id.UI_FrequencyRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            frequency = when(checkedId){
                R.id.UI_RadioHalfMonth -> 3
                R.id.UI_RadioWeek -> 2
                else -> {
                    1
                }
            }
            resetAmount()
        }
        findViewById<TextView>(R.id.UI_Location).setOnClickListener {
            // Request code 200 is the value onActivityResult matches.
            ActivityUtils.startActivityForResult(this, ChoiceAreaActivity::class.java, 200)
        }


        // Must run before anything calls resetAmount, because it assigns totalValue and the other
        // breakdown views.
        this.initManifests()

        findViewById<BGABanner>(R.id.UI_Banner).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Switching cards replaces the calendar markers and clears the amount, dates and
            // calculation, since they belonged to the previous card.
            override fun onPageSelected(position: Int) {
                setCardInfo(cardList[position])
                reset()
            }
        })
        findViewById<CardView>(R.id.UI_Submit).setOnClickListener {
            submitPlan()
        }
    }

    /**
     * 计算金额
     */
    private fun calculateAmount() {
        // Checks run in a fixed order: amount, city, at least one date, at least two dates, then a
        // card. Only the first failure is reported.
        payAmountPerDay= findViewById<EditText>(R.id.UI_PlanAmountEditText).text.toString().trim()
        if (TextUtils.isEmpty(payAmountPerDay)) {
            ToastUtils.showShort("请输入还款金额")
            return
        }
        if (areaCode.isEmpty()) {
            ToastUtils.showShort("请选择城市")
            return
        }

        if (dateList.isEmpty()) {
            ToastUtils.showShort("点击选择还款日期")
            return
        }
        if (dateList.size < 2) {
            ToastUtils.showShort("还款日期不能少于2天")
            return
        }
        if (!::cardBean.isInitialized) {
            ToastUtils.showShort("您的信用卡有方案正在执行，请完成方案后再添加方案")
            return
        }


        showLoading()
        // Dates are joined as year-month-day with no zero padding, and every entry ends with a
        // comma. Two dates therefore produce "Y-M-5,Y-M-6," with a trailing comma.
        val sb = StringBuilder()
        dateList.forEach {
            sb.append("${it.year}-${it.month}-${it.day}")
            sb.append(",")
        }
        // The rate tier is sent as "s" when rateState is 0 and "b" otherwise.
        RetrofitManager.instance.getApiService()
                .calculatePlan(
                        areaCode, payAmountPerDay, sb.toString(), cardBean.bankAccount,
                        frequency, cardBean.bindID, if (rateState == 0) "s" else "b")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<CreatePlanBean>() {
                    override fun onFinish() {
                        hideLoading()
                    }

                    // Status 1 stores the model and fills the breakdown. Any other status clears
                    // the calculation and shows a popup that cannot be dismissed by touch or back.
                    // Its confirm button opens the channel in the way kt_type names.
                    override fun onSuccess(model: CreatePlanBean) {
                        if (httpErrMsg(model)) {
                            if (model.kt_status == 1) {
                                //可以进行还款
                                createPlanBean = model
                                createPlanBean?.repayAmount=payAmountPerDay
                                refreshAmountView()
                                ToastUtils.showLong("计算已完成，可直接提交方案")
                            } else {

                                createPlanBean = null
                                val builder = XPopup.Builder(this@CreatePlanActivity)
                                builder.dismissOnTouchOutside(false)
                                builder.dismissOnBackPressed(false)
                                val view = ConfirmPopupView(this@CreatePlanActivity, "提示", model.kt_tips ?: "", 0, {
                                    when (model.kt_type) {
                                        "url" -> {
                                            // A "url" type opens kt_bindurl in WebViewActivity.
                                            Intent().apply {
                                                setClass(this@CreatePlanActivity, WebViewActivity::class.java)
                                                putExtra("WebViewTitle", "银联绑卡")
                                                putExtra("WebViewUrl", model.kt_bindurl)
                                                ActivityUtils.startActivity(this)
                                            }
                                        }
                                        "sms" -> showOpenBySmsPopup(model)
                                        else -> {
                                            LogUtils.e("未知的开通方式:${model.kt_type}")
                                        }
                                    }

                                }, {

                                }, false)
                                builder.asCustom(view)
                                view.show()
                            }
                        }
                    }

                })
    }

    /**
     * calendar 初始化
     */
    private fun initCalendar() {
        // The calendar, title and month arrows sit in the date layout's content. The list of
        // chosen dates sits in its header.
        calendarView = findViewById<ExpandableLayout>(R.id.UI_DateExpandableLayout).contentLayout.findViewById(R.id.UI_CalendarView)
        val calendarTitle = findViewById<ExpandableLayout>(R.id.UI_DateExpandableLayout).contentLayout.findViewById<TextView>(R.id.UI_CalendarTitle)
        val lastMonth = findViewById<ExpandableLayout>(R.id.UI_DateExpandableLayout).contentLayout.findViewById<ImageView>(R.id.UI_LastMonth)
        val nextMonth = findViewById<ExpandableLayout>(R.id.UI_DateExpandableLayout).contentLayout.findViewById<ImageView>(R.id.UI_NextMonth)

        dateRecyclerView = findViewById<ExpandableLayout>(R.id.UI_DateExpandableLayout).headerLayout.findViewById<RecyclerView>(R.id.UI_RepaymentDayList)
        dateRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        datePlanAdapter = DatePlanAdapter(dateList)
        // While no date is chosen, tapping the empty view hides the keyboard and toggles the
        // layout open to show the calendar.
        datePlanAdapter.setEmptyView(R.layout.empty_day_layout, findViewById<ExpandableLayout>(R.id.UI_DateExpandableLayout).headerLayout)
        datePlanAdapter.emptyView.setOnClickListener {
            KeyboardUtils.hideSoftInput(this@CreatePlanActivity)
            findViewById<ExpandableLayout>(R.id.UI_DateExpandableLayout).toggle()
        }

        findViewById<ExpandableLayout>(R.id.UI_DateExpandableLayout).setOnHeadOnClick {
            KeyboardUtils.hideSoftInput(this@CreatePlanActivity)
            false
        }
        dateRecyclerView.adapter = datePlanAdapter

        //初始化日历
        curYear = calendarView.curYear
        curMonth = calendarView.curMonth
        curDay = calendarView.curDay

        lastMonth.setOnClickListener {
            calendarView.scrollToPre(true)
        }


        nextMonth.setOnClickListener {
            calendarView.scrollToNext(true)
        }

        // The title starts at the calendar's current month, and the month-change listener keeps it
        // updated.
        calendarTitle.text = "${calendarView.curYear}年${calendarView.curMonth}月"
        // Cutoff for selectable days: any day whose timeInMillis is below curMs is intercepted, so
        // it cannot be selected and tapping it shows a toast.
        val curMs = getTimesnight()

        // Selectable range runs from day 1 of the current month to 60 days from now. Calendar
        // rolls over months and years, and MONTH + 1 converts its 0-based month to the 1-based
        // month setRange takes.
        java.util.Calendar.getInstance().run {
            add(java.util.Calendar.DATE, 60)
            calendarView.setRange(calendarView.curYear, calendarView.curMonth, 1, get(java.util.Calendar.YEAR), get(java.util.Calendar.MONTH) + 1, get(java.util.Calendar.DAY_OF_MONTH))
        }

        calendarView.setOnMonthChangeListener { year, month ->
            calendarTitle.text = "${year}年${month}月"
        }
        calendarView.setOnCalendarInterceptListener(object : CalendarView.OnCalendarInterceptListener {
            override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
                if (calendar != null && curMs > calendar.timeInMillis) {
                    ToastUtils.showShort("只能选择当日之后的日期(不包括当日)")
                }
            }

            override fun onCalendarIntercept(calendar: Calendar?): Boolean {
                if (calendar == null || curMs > calendar.timeInMillis) return true
                return false
            }
        })
        // Each callback toggles the tapped day in dateList: a day already present, matched by
        // compareTo == 0, is removed, and otherwise it is added.
        calendarView.setOnCalendarMultiSelectListener(object : CalendarView.OnCalendarMultiSelectListener {
            override fun onCalendarMultiSelect(calendar: Calendar?, curMultiSelectCount: Int, maxMultiSelectCount: Int) {
                calendar?.let {
                    val day = dateList.firstOrNull { date ->
                        date.compareTo(it) == 0
                    }
                    if (day == null) {
                        dateList.add(it)

                    } else {
                        dateList.remove(day)
                    }
                    datePlanAdapter.notifyDataSetChanged()
                    // Past four dates the header list scrolls so the newest date stays in view.
                    if (dateList.size > 4)
                        dateRecyclerView.smoothScrollToPosition(dateList.size - 1)

                    resetAmount()

                }
            }

            // Reached when the calendar's multi-select limit is exceeded; the toast names 60 days.
            override fun onMultiSelectOutOfSize(calendar: Calendar?, maxSize: Int) {
                ToastUtils.showShort("最多选择60天")
            }

            override fun onCalendarMultiSelectOutOfRange(day: Calendar?) {
                if (day != null) {
                    LogUtils.d("${day.month}月${day.day}日")
                }
            }

        })

    }

    /**
     * Wires the breakdown panel: tapping its header, total label or total value starts a
     * calculation, and its views are cached into the lateinit fields.
     */
    private fun initManifests() {
        //展开清单时滚动到底部
        findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).setOnExpandableCallBack {
            if (it) {
                // The scroll to the bottom is posted with a 200 ms delay after the panel reports
                // it is open.
                findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).postDelayed({
                    findViewById<NestedScrollView>(R.id.UI_NestedScrollView).fullScroll(View.FOCUS_DOWN)
                }, 200)
            }
        }
        // When the callback argument is true nothing is calculated and false is returned.
        // Otherwise calculateAmount runs and true is returned.
        findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).setOnHeadOnClick {
            if (it) {
                return@setOnHeadOnClick false
            }

            calculateAmount()
            true
        }
        findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).headerLayout.findViewById<TextView>(R.id.UI_ToalAmount).setOnClickListener {
            calculateAmount()
        }

        findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).headerLayout.findViewById<TextView>(R.id.UI_TotalValue).setOnClickListener {
            calculateAmount()
        }
        totalValue = findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).headerLayout.findViewById(R.id.UI_TotalValue)
        revolvingFundDesc = findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).contentLayout.findViewById(R.id.UI_RevolvingFundDesc)
        revolvingFundValue = findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).contentLayout.findViewById(R.id.UI_RevolvingFundValue)
        serviceChargeValue = findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).contentLayout.findViewById(R.id.UI_ServiceChargeValue)
        serviceChargeDesc = findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).contentLayout.findViewById(R.id.UI_ServiceChargeDesc)
        countValue = findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).contentLayout.findViewById(R.id.UI_CountValue)
        findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).contentLayout.findViewById<TextView>(R.id.UI_CountDesc)
        serviceChargeValue2 = findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).contentLayout.findViewById(R.id.UI_ServiceChargeValue2)
        serviceChargeDesc2 = findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).contentLayout.findViewById(R.id.UI_ServiceChargeDesc2)
        serviceChargeTotalValue = findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).contentLayout.findViewById(R.id.UI_ServiceChargeTotalValue)
        warning = findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).contentLayout.findViewById(R.id.UI_Warning)

        val imgOpen = findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).headerLayout.findViewById<ImageView>(R.id.UI_ImageOpen)
        // The panel may only open once a calculation is held; closing is always allowed.
        imgOpen.setOnClickListener {
            //检测布局是否展开
            if (!findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).isOpened) {
                //未计算周转金时不允许展开
                if (createPlanBean == null) {
                    ToastUtils.showShort("请先计算周转金!")
                    return@setOnClickListener
                }
                findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).open()
            } else
                findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).close()

        }
        // Swaps the arrow icon to match the open or closed state.
        findViewById<ExpandableLayout>(R.id.UI_DetailedListExpandableLayout).setOnExpandableCallBack {
            if (it)
                imgOpen.setImageResource(R.drawable.icon_arrow_blue2)
            else imgOpen.setImageResource(R.drawable.icon_arrow_blue)


        }
    }

    /**
     * Returns the form to its start: one-day frequency, empty amount, no dates, and the calendar
     * on tomorrow. The cleared amount text also fires the text watcher's resetAmount.
     */
    private fun reset() {
        findViewById<RadioGroup>(R.id.UI_FrequencyRadioGroup).check(R.id.UI_RadioOneDay)
            findViewById<EditText>(R.id.UI_PlanAmountEditText).setText("")
        calendarView.clearMultiSelect()
        java.util.Calendar.getInstance().run {
            set(curYear, curMonth - 1, curDay + 1) // the day after today, into the next month if need be
            // For example, curMonth 12 and curDay 31 become set(year, 11, 32), which leniently
            // rolls to January 1 of the next year; MONTH + 1 then gives 1.
            calendarView.scrollToCalendar(get(java.util.Calendar.YEAR), get(java.util.Calendar.MONTH) + 1, get(java.util.Calendar.DAY_OF_MONTH))
        }
        // The adapter shares dateList, so clearing it must be followed by a notify.
        dateList.clear()
        datePlanAdapter.notifyDataSetChanged()
        resetAmount()
    }

    //高级选项逻辑
    private fun setRateState(indexEvent: Int) {
        // 0 selects the small tier and 1 the big one; each deselects the other only if it is still
        // enabled. -1 greys out and disables both. Every call drops the held calculation.
        rateState = indexEvent
        resetAmount()
        when (indexEvent) {
            0 -> {
                findViewById<TextView>(R.id.UI_SmallRate).isSelected = true
                if (findViewById<TextView>(R.id.UI_BigRate).isEnabled) {
                    findViewById<TextView>(R.id.UI_BigRate).isSelected = false
                }
            }
            1 -> {
                if (findViewById<TextView>(R.id.UI_SmallRate).isEnabled) {
                    findViewById<TextView>(R.id.UI_SmallRate).isSelected = false
                }
                findViewById<TextView>(R.id.UI_BigRate).isSelected = true
            }
            -1 -> {
                findViewById<TextView>(R.id.UI_SmallRate).setTextColor(resources.getColor(R.color.theme_gray_line_color))
                findViewById<TextView>(R.id.UI_SmallRate).isEnabled = false
                findViewById<TextView>(R.id.UI_BigRate).setTextColor(resources.getColor(R.color.theme_gray_line_color))
                findViewById<TextView>(R.id.UI_BigRate).isEnabled = false

            }
        }
    }

    //选择通道
    lateinit var showSmsPopup: BasePopupView
    /**
     * Filled from the result of sendOpenChannelSms and sent to openChannelBySms. It stays "" if no
     * code was requested first.
     */
    var openChannel = ""

    /**
     * 显示短信开通弹窗
     * @param data 接口返回数据
     */
    private fun showOpenBySmsPopup(data: CreatePlanBean) {
        //进行选择绑卡通道
        val builder = XPopup.Builder(this)
        builder.dismissOnTouchOutside(false)
        builder.dismissOnBackPressed(false)
        // The first callback requests the SMS. A reply with kt_status 2 shows its message and
        // closes the popup; any other accepted reply stores the result in openChannel. The second
        // callback passes the entered code to openBySms.
        val view= BindCardPopupView(true,data.kt_phone,cardBean.bankAccount,this,{
            showLoading()
            RetrofitManager.instance.getApiService().sendOpenChannelSms(cardBean.bindID,data.kt_code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ApiCallback<ChannelBean>() {
                override fun onFinish() {
                    hideLoading()
                }

                override fun onSuccess(model: ChannelBean) {
                    if (httpErrMsg(model)) {
                        if (model.kt_status==2){
                            ToastUtils.showShort(model.apimsg)
                            //自动消失
                            showSmsPopup.dismiss()
                            }
                        else openChannel = model.result
                    }
                }
            })
        },{code->
            openBySms(code,data.kt_code);
        })
        builder.asCustom(view)
        // Assigned before show, so the SMS callback can dismiss this same popup through the field.
        showSmsPopup=view
        showSmsPopup.show()
    }

    /**
     * 确认加卡
     * @param smsCode 短信验证码
     * @param acqNo  数据中的kt_code
     */
    private fun openBySms(smsCode:String,acqNo:String)
    {
        showLoading()
        // Confirms the channel with the code, the stored openChannel, the card's bindID and
        // kt_code. On success it only shows apimsg; the user must calculate again.
        RetrofitManager.instance.getApiService().openChannelBySms(smsCode,openChannel,cardBean.bindID,acqNo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ApiCallback<CommonHttpBean>() {
            override fun onFinish() {
                hideLoading()
            }

            override fun onSuccess(model: CommonHttpBean) {
                if (httpErrMsg(model)) {
                    ToastUtils.showShort(model.apimsg)
                }

            }
        })
    }

    /**
     * Marks the bill day ("账") and the repayment day ("还") in all 12 months of the current year
     * and the next. Missing days default to 1, except the current year's repayment day, which
     * defaults to 2. For example, billDay "5" marks day 5 of 24 months.
     */
    private fun setCardInfo(cardBean: PlanCardBean.CardBean) {
        this.cardBean = cardBean
        calendarView.clearSchemeDate()
        val year = calendarView.curYear
        val colorBill = resources.getColor(R.color.color_weekday_text_night)
        val colorRepayday = resources.getColor(R.color.theme_orange_color_normal)
        val maps = HashMap<String, Calendar>()
        for (i in 1..12) {
            // The key is built from a Calendar with one color, and the stored value is a second
            // Calendar for the same date with the color given here.
            var key = getSchemeCalendar(year, i, cardBean.billDay?.toInt() ?: 1, colorBill, "账").toString()
            maps[key] = getSchemeCalendar(year, i, cardBean.billDay?.toInt() ?: 1, -12526811, "账")

            key = getSchemeCalendar(year, i, cardBean.repaymentDay?.toInt() ?: 2, colorRepayday, "还").toString()
            maps[key] = getSchemeCalendar(year, i, cardBean.repaymentDay?.toInt() ?: 2, -1666760, "还")
        }
        for (i in 1..12) {
            var key = getSchemeCalendar(year + 1, i, cardBean.billDay?.toInt() ?: 1, colorBill, "账").toString()
            maps[key] = getSchemeCalendar(year + 1, i, cardBean.billDay?.toInt() ?: 1, -12526811, "账")

            key = getSchemeCalendar(year + 1, i, cardBean.repaymentDay?.toInt() ?: 1, colorRepayday, "还").toString()
            maps[key] = getSchemeCalendar(year + 1, i, cardBean.repaymentDay?.toInt() ?: 1, colorRepayday, "还")
        }

        calendarView.setSchemeDate(maps)
    }

    /**
     * Builds the marker Calendar that setSchemeDate consumes: year, 1-based month, day, color and
     * a one-character label, plus an empty Scheme entry.
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color//如果单独标记颜色、则会使用这个颜色
        calendar.scheme = text
        calendar.addScheme(Calendar.Scheme())
        return calendar
    }

}
