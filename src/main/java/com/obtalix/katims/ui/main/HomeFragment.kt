/*
 * Drives the home screen. It wires click handlers for the banner, the service menu, the cash-out
 * and exchange entries and the city label, and many of these first pass checks on the host
 * activity. A two-level province/city picker is filled from province.json, parsed off the main
 * thread, while observers on the activity-scoped MainModel fill the banners, the quick-entry
 * cards, the target URLs and the city label. The city label can be set from the stored user's
 * city, the native place or the located city. matchCity ties these together by looking the chosen
 * name up in the loaded province list and saving the name and code into the current user record.
 */
package com.obtalix.katims.ui.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.lxj.xpopup.XPopup
import cn.bingoogolapple.bgabanner.BGABanner
import com.obtalix.katims.R
import com.obtalix.katims.db.AppDataBase
import app.config2.DbUser
import com.obtalix.katims.entity.AreaBean
import com.obtalix.katims.entity.HomeDataBean
import com.obtalix.katims.image.ImageLoader
import com.obtalix.katims.support.KfStartHelper
import com.obtalix.katims.tool.callPhone
import com.obtalix.katims.tool.callServiceTel
import com.obtalix.katims.tool.checkCreditCard
import com.obtalix.katims.tool.checkDebitCard
import com.obtalix.katims.tool.checkRealName
import com.obtalix.katims.tool.readerFileToString
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.BaseFragment
import com.obtalix.katims.ui.WebViewActivity
import com.obtalix.katims.ui.core.CashOutActivity
import com.obtalix.katims.ui.core.CashOutAiActivity
import com.obtalix.katims.ui.home.MoreServiceActivity
import com.obtalix.katims.ui.home.MsgActivity
import com.obtalix.katims.ui.home.SuppliesCentreActivity
import com.obtalix.katims.ui.home.UpBrokerActivity
import com.obtalix.katims.ui.home.WeChatQRCodeActivity
import com.obtalix.katims.ui.mine.CardPackActivity
import com.obtalix.katims.ui.mine.MemberUpActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView
import com.obtalix.katims.ui.popup.HomeServicePopup
import com.lxj.xpopup.enums.PopupPosition
import java.util.ArrayList

class HomeFragment: BaseFragment(){

    /**
     * Built in initPickerView, which initView runs before registering the UI_Area click listener
     * that shows it, so the picker exists by the time the label can be tapped.
     */
    lateinit var optionsPickerView: OptionsPickerView<Any>
    /**
     * Assigned in onActivityCreated from the activity-scoped provider, so the same MainModel
     * instance is shared with the host activity.
     */
    lateinit var viewModel: MainModel

    /**
     * Replaced wholesale by the province load; while it is still empty, matchCity finds nothing
     * and saves nothing.
     */
    var options1Items = ArrayList<AreaBean>()
    /**
     * Index-aligned with options1Items: options2Items[i] holds the cities of options1Items[i], and
     * the picker's selected indices address it directly.
     */
    val options2Items: ArrayList<ArrayList<AreaBean.CityListBean>> = ArrayList()
    /**
     * Holds the last non-null dbUser emission; the locationCity observer reads it to decide
     * whether a stored city already exists.
     */
    var dbUserBean: DbUser? = null
    /**
     * Set from LiveData, with a null emission stored as an empty string.
     */
    var applyCardH5: String? = null
    var applyMoneyH5: String? = null

    /**
     * Index-aligned with bannerImgList: the view at position i shows the image of
     * bannerImgList[i], which the banner delegate looks up by position.
     */
    val bannerList = ArrayList<View>()
    val bannerImgList = ArrayList<HomeDataBean.BannerData>()
    //上级电话
    var parentPhone = ""
    /**
     * Web page opened by the exchange entry; it stays empty until exchangeScoreH5 emits.
     */
    var exchangeScoreH5 = ""

    companion object {
        /**
         * Plain factory; the fragment takes no arguments.
         */
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun setLayout(): Int {
        return R.layout.fragment_home
    }

    /**
     * Registers every click handler. The picker is built first so optionsPickerView is initialised
     * before any listener can call show().
     */
    override fun initView() {

        RxPermissions(requireActivity())

        initPickerView()

        requireView().findViewById<TextView>(R.id.UI_Area).setOnClickListener{
            optionsPickerView.show()
        }

        //首页Banner跳转
        requireView().findViewById<BGABanner>(R.id.UI_Banner).setDelegate { banner, itemView, model, position ->
            val item = bannerImgList[position]
            // Only "local", "url" and "normal" are handled; any other type does nothing. For
            // "local", the only value acted on is "broker", and only after the real-name check
            // passes.
            when(item.type){
                "local" -> {
                    LogUtils.d("local")
                    // If the host is not a BaseActivity, the checks cannot run, so the tap is
                    // ignored.
                    if (requireActivity() is BaseActivity){
                        if (checkRealName(requireActivity() as BaseActivity)){
                            when(item.value){
                                "broker" -> {
                                    ActivityUtils.startActivity(UpBrokerActivity::class.java)
                                }
                            }
                        }
                    }
                }
                "url" -> {
                    // The banner's name becomes the page title and its value becomes the URL.
                    val intent = Intent()
                    intent.setClass(requireContext(), WebViewActivity::class.java)
                    intent.putExtra("WebViewTitle",item.name)
                    intent.putExtra("WebViewUrl",item.value)
                    ActivityUtils.startActivity(intent)
                }
                "normal"-> {
                    LogUtils.d("normal")
                }
            }
        }

        // Used only by menu index 0 below to start a chat.
        val helper = KfStartHelper(requireActivity())

        // Anchors the popup below UI_Service, offset 15 horizontally and -30 vertically, with no
        // dimmed background.
        val builder = XPopup.Builder(requireContext())
        val view = requireView().findViewById<ImageView>(R.id.UI_Service)
        builder.atView(view)
        builder.popupPosition(PopupPosition.Bottom)
        builder.offsetY(-30)
        builder.offsetX(15)
        builder.hasShadowBg(false)

        // The callback receives the chosen entry's index: 0 starts a chat, 1 calls the service
        // line, 2 opens the QR-code screen and 3 asks before calling parentPhone. Any other index
        // does nothing.
        val attachPopupView = HomeServicePopup(
            requireActivity(),
            {
                when(it) {
                    0 -> {
                        // A chat starts only once a user record is loaded. The visitor key is
                        // "username-account", and userId is passed separately.
                        viewModel.dbUser.value?.apply {
                            helper.startChat("YOUR_KF_ACCESS_ID","$username-${account}",userId)
                        }
                    }
                    1 -> {
                        (requireActivity() as? BaseActivity)?.let { callServiceTel(it) }
                    }
                    2 -> {
                        ActivityUtils.startActivity(WeChatQRCodeActivity::class.java)
                    }
                    // parentPhone is empty until the parentPhone LiveData emits, so the dialog can
                    // show and dial an empty number.
                    3 ->{
                        (requireActivity() as? BaseActivity)?.let { baseActivity ->
                            val confirmPopupView = ConfirmPopupView(
                                baseActivity,
                                "联系上级",
                                parentPhone,
                                0,
                                { callPhone(parentPhone, baseActivity) },
                                {},
                                true)
                            XPopup.Builder(context).asCustom(confirmPopupView)
                            confirmPopupView.show()
                        }
                    }
                }
            })
        // Applies the anchor and offset settings above to this popup before it is first shown.
        builder.asCustom(attachPopupView)
        requireView().findViewById<ImageView>(R.id.UI_Service).setOnClickListener {
            attachPopupView.show()
        }


        // Cash-out opens only after the real-name, debit-card and credit-card checks all pass, in
        // that order. The first failing check stops the chain, so the later checks are never
        // evaluated.
        requireView().findViewById<RelativeLayout>(R.id.UI_CashOut).setOnClickListener {
            if (requireActivity() is BaseActivity){
                if (checkRealName(requireActivity() as BaseActivity)){
                    if (checkDebitCard(requireActivity() as BaseActivity)){
                        if ( checkCreditCard(requireActivity() as BaseActivity)){
                            ActivityUtils.startActivity(CashOutActivity::class.java)
                        }
                    }
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.UI_Msg).setOnClickListener {
            ActivityUtils.startActivity(MsgActivity::class.java)
        }

        //积分兑换
        requireView().findViewById<RelativeLayout>(R.id.UI_Exchanges).setOnClickListener {
            if (requireActivity() is BaseActivity){
                if (checkRealName(requireActivity() as BaseActivity)){
                    val intent = Intent()
                    intent.setClass(requireActivity(), WebViewActivity::class.java)
                    intent.putExtra("WebViewTitle","积分兑换")
                    intent.putExtra("WebViewUrl",exchangeScoreH5)
                    ActivityUtils.startActivity(intent)
                }
            }
        }


        // Uses the credit-card check with the extra argument 2 and skips the debit-card check,
        // unlike UI_CashOut.
        requireView().findViewById<RelativeLayout>(R.id.UI_CashOutAi).setOnClickListener {
            if (requireActivity() is BaseActivity){
                if( checkRealName(requireActivity() as BaseActivity)){
                    if(checkCreditCard(requireActivity() as BaseActivity,2)){
                        ActivityUtils.startActivity(CashOutAiActivity::class.java)
                    }
                }
            }
        }
    }

    override fun initData() {

    }

    /**
     * Builds the city picker, whose selection updates the label and persists the city into the
     * user record, then loads the province list asynchronously and hands it to the picker.
     */
    private fun initPickerView() {
        val pvOptions = OptionsPickerBuilder(requireContext(),
            OnOptionsSelectListener { options1, options2, _, _ ->
                requireView().findViewById<TextView>(R.id.UI_Area).apply {
                    // Example: options1 = 0 and options2 = 2 selects the third city of the first
                    // province.
                    text = options2Items[options1][options2].name
                    // The label always updates, but the city name and code are saved only when a
                    // user record is already loaded.
                    viewModel.dbUser.value?.apply {
                        city = options2Items[options1][options2].name
                        cityCode = options2Items[options1][options2].code
                        AppDataBase.getInstance().getDBUserDao().insertUser(this)
                    }
                }
            })
        pvOptions.setTitleText("城市选择")
        pvOptions.setDividerColor(Color.BLACK)
        pvOptions.setTextColorCenter(Color.BLACK)
        pvOptions.setContentTextSize(20)
        pvOptions.setSubmitColor(requireContext().resources.getColor(R.color.blue_007AFF))
        pvOptions.setTextColorOut(requireContext().resources.getColor(R.color.color_gray_999999))
        pvOptions.setCancelColor(requireContext().resources.getColor(R.color.blue_007AFF))
        pvOptions.setTitleBgColor(requireContext().resources.getColor(R.color.color_gray_cccccc))
        pvOptions.setBgColor(requireContext().resources.getColor(R.color.color_gray_cccccc))
        // These later calls override the black divider and centre-text colours set a few lines
        // above.
        pvOptions.setDividerColor(requireContext().resources.getColor(R.color.color_gray_999999))
        pvOptions.setTextColorCenter(requireContext().resources.getColor(R.color.color_gray_999999))
        optionsPickerView = pvOptions.build()


        // subscribeOn runs ProvinceLoader on the computation scheduler, and observeOn delivers the
        // results on the main thread, so onNext can touch views.
        io.reactivex.Observable.create(ProvinceLoader)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .subscribe(object : io.reactivex.Observer<ArrayList<AreaBean>> {

                override fun onComplete() {

                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {

                }

                override fun onNext(t: ArrayList<AreaBean>) {
                    options1Items = t
                    // Re-matches whatever city the label already shows. An observer may have set
                    // the label before this list existed, and matchCity could not resolve it then.
                    val cityText = view?.findViewById<TextView>(R.id.UI_Area)?.text.toString()
                    matchCity(cityText)
                    for (bean in options1Items) {
                        // Cities are appended in province order, which keeps the outer index
                        // aligned with options1Items.
                        options2Items.add(bean.cityList as ArrayList<AreaBean.CityListBean>)
                    }

                    // The picker gets its options only here, so opening it before the load
                    // finishes shows nothing to choose.
                    optionsPickerView.setPicker(options1Items, options2Items)
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * Stateless loader that parses the text returned by readerFileToString("province.json") into a
     * province list with Gson, emits it once and completes.
     */
    object ProvinceLoader : io.reactivex.ObservableOnSubscribe<ArrayList<AreaBean>> {
        override fun subscribe(emitter: io.reactivex.ObservableEmitter<ArrayList<AreaBean>>) {
            emitter.onNext(
                GsonUtils.fromJson(
                    readerFileToString("province.json"),
                    object : com.google.gson.reflect.TypeToken<List<AreaBean>>() {}.type
                )
            )
            emitter.onComplete()

        }

    }

    override fun observeViewModel() {

        // Both banner lists are cleared and rebuilt together so positions stay aligned with the
        // images; a null emission keeps the current banners.
        viewModel.bannerList.observe(viewLifecycleOwner, Observer {
            if (it != null){
                bannerImgList.clear()
                bannerList.clear()
                bannerImgList.addAll(it)
                for (item in bannerImgList){
                    val v = View.inflate(requireContext(), R.layout.item_banner_img, null);
                    val img = v.findViewById<ImageView>(R.id.UI_Img);
                    // FIT_XY stretches each image to fill the banner cell, ignoring its aspect
                    // ratio.
                    img.scaleType = ImageView.ScaleType.FIT_XY
                    ImageLoader.loadImage(img,item.img)
                    bannerList.add(v)
                }
                requireView().findViewById<BGABanner>(R.id.UI_Banner).setData(bannerList)
            }

        })

        // The native place is applied only while the label is still empty, so a city already shown
        // from the stored user or from the location is kept. An empty value falls back to the
        // hard-coded default city.
        viewModel.nativePlace.observe(viewLifecycleOwner, Observer {
            val city = view?.findViewById<TextView>(R.id.UI_Area)
            if (city != null && city.text != null) {
                if (city.text.isEmpty()){
                    if (it.isNotEmpty()){
                        city.text = it
                        matchCity(it)
                        LogUtils.d("服务器地址${it}")
                    }else{
                        city.text = "武汉市"
                        matchCity("武汉市")
                        LogUtils.d("默认空地址:武汉市")
                    }
                }
            }
        })

        // A null emission leaves dbUserBean unchanged. A non-empty stored city takes over the
        // label and is matched and saved again through matchCity.
        viewModel.dbUser.observe(viewLifecycleOwner, Observer {
            if (it != null){
                dbUserBean = it
            }

            if (!TextUtils.isEmpty(it?.city)){
                val city = view?.findViewById<TextView>(R.id.UI_Area)
                city?.text = it.city
                matchCity(it.city.orEmpty())
                LogUtils.d("用户选择地址${it.city}")
            }
        })

        //用户未选择城市时使用定位地址
        viewModel.locationCity.observe(viewLifecycleOwner, Observer {
            // The location is used only when no user has been stored or the stored city is empty or
            // missing. dbUserBean is set only by non-null dbUser emissions.
            if (dbUserBean == null || dbUserBean?.city.isNullOrEmpty()){
                view?.findViewById<TextView>(R.id.UI_Area)?.text = it
                matchCity(it ?: "")
                LogUtils.d("定位地址${it}")
            }
        })

        // A null emission is stored as an empty string.
        viewModel.applyCardH5.observe(viewLifecycleOwner, Observer {
            applyCardH5 = it ?: ""
        })

        viewModel.applyMoneyH5.observe(viewLifecycleOwner, Observer {
            applyMoneyH5 = it ?: ""
        })

        viewModel.exchangeScoreH5.observe(viewLifecycleOwner, Observer {
            exchangeScoreH5 = it ?: ""
        })

        viewModel.parentPhone.observe(viewLifecycleOwner, Observer {
            parentPhone = it.orEmpty()
        })

        // Rebuilds every quick-entry card on each emission, removing the old ones first so cards
        // are not duplicated.
        viewModel.rightList.observe(viewLifecycleOwner, Observer {

            val displayItem = it
            val linearLayoutCompat = requireView().findViewById<LinearLayoutCompat>(
                R.id.UI_ModuleLinearLayoutCompat)
            linearLayoutCompat.removeAllViews()
            displayItem?.forEach {
                val view = layoutInflater.inflate(R.layout.include_card_common_quick_entry, null)
                view.findViewById<TextView>(R.id.UI_Title).text = it.name
                ImageLoader.loadImage(view.findViewById<ImageView>(R.id.UI_Icon),it.img)
                // Height 0 with weight 1 gives every card an equal share of the container; for
                // example, three entries in a vertical container each take a third of its height.
                view.layoutParams = LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                    0,
                    1.0F
                )
                // The click lambda captures this card's own item, so each card routes its own type
                // and value.
                view.findViewById<CardView>(R.id.UI_Commom).setOnClickListener { _ ->
                    handleModuleClick(it)
                }
                requireView().findViewById<LinearLayoutCompat>(R.id.UI_ModuleLinearLayoutCompat).addView(view)
            }
        })
    }

    /**
     * Routes a quick-entry tap by type: "upload" and "card" require the real-name check, while
     * "push", "service" and "url" open directly. Unknown types, or a host that is not a
     * BaseActivity, do nothing.
     */
    private fun handleModuleClick(item: HomeDataBean.BannerData) {
        if (requireActivity() is BaseActivity){
            when(item.type){
                "upload" -> {
                    if (checkRealName(requireActivity() as BaseActivity)){
                        ActivityUtils.startActivity(MemberUpActivity::class.java)// 升级加盟
                    }
                }
                "push" -> {
                    ActivityUtils.startActivity(SuppliesCentreActivity::class.java)//用品中心
                }
                "url" -> {
                    val intent = Intent()
                    intent.setClass(requireActivity(), WebViewActivity::class.java)
                    intent.putExtra("WebViewTitle",item.name)
                    intent.putExtra("WebViewUrl",item.value)
                    ActivityUtils.startActivity(intent)
                }
                "card" -> {
                    if (checkRealName(requireActivity() as BaseActivity)){
                        ActivityUtils.startActivity(CardPackActivity::class.java)//卡包
                    }
                }
                "service" -> {
                    ActivityUtils.startActivity(MoreServiceActivity::class.java)//更多服务
                }
            }
        }

    }

    /**
     * 配置市
     */
    private fun matchCity(cityText: String) {
        // Resolves a city name against the loaded list by substring match in either direction,
        // e.g. cityText "武汉市" misses the province "湖北省" and then matches its city "武汉市". A
        // province match saves the province code, and a city match saves that city's code. Every
        // match writes and inserts the user again, so the last match wins. An empty name or an
        // empty list saves nothing.
        options1Items.forEach {
            if (!TextUtils.isEmpty(cityText)){
                if (it.name.contains(cityText) || cityText.contains(it.name)){
                    //匹配到省直辖市
                    val value = viewModel.dbUser.value
                    value?.apply {
                        this.city = cityText
                        this.cityCode = it.code
                        LogUtils.d("查询城市:$cityText  ${it.code}")
                        AppDataBase.getInstance().getDBUserDao().insertUser(value)
                    }
                }else {
                    it.cityList.forEach citySecond@{ citySecond ->
                        //匹配到市区
                        if (citySecond.name.contains(cityText) || cityText.contains(citySecond.name)){
                            val value = viewModel.dbUser.value
                            value?.apply {
                                this.city = cityText
                                this.cityCode = citySecond.code
                                LogUtils.d("查询城市:$cityText  ${it.code}")
                                AppDataBase.getInstance().getDBUserDao().insertUser(value)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * viewModel is assigned before the super call, so it is already set if the base class's
     * onActivityCreated reaches code that reads it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(requireActivity()).get(MainModel::class.java)
        super.onActivityCreated(savedInstanceState)
    }
}
