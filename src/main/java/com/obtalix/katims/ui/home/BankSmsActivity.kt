package com.obtalix.katims.ui.home

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.obtalix.katims.R
import com.obtalix.katims.adapter.BankSmsAdapter
import com.obtalix.katims.entity.HomeFragmentBean.BankDescBean
import com.obtalix.katims.tool.callPhone
import com.obtalix.katims.image.ImageLoader.loadImage
import com.obtalix.katims.ui.BaseActivity

/**
 * One bank's SMS services, for the BankDescBean passed as extra "data" by BankServiceListActivity:
 * the bank's logo, name, remark, SMS number (phone) and hotline (tel), and its rm2 services.
 * Tapping a service opens the SMS app addressed to the bank's number with send1 as the text;
 * tapping the hotline opens the dialer.
 */
class BankSmsActivity : BaseActivity() {

    private val dataList = ArrayList<BankDescBean.Rm2Bean>()
    lateinit var bankSmsAdapter: BankSmsAdapter
    private var bank: BankDescBean? = null

    override fun setTitle(): String = "短信服务"
    override fun setLayout(): Int = R.layout.activity_bank_sms
    override fun isDark(): Boolean = false

    override fun initView() {
        bankSmsAdapter = BankSmsAdapter(dataList).apply {
            setOnItemClickListener { _, _, position ->
                sendSms(dataList[position].send1 ?: "")
            }
        }
        findViewById<RecyclerView>(R.id.UI_RecyclerView).run {
            layoutManager = LinearLayoutManager(this@BankSmsActivity)
            adapter = bankSmsAdapter
            bankSmsAdapter.addFooterView(layoutInflater.inflate(R.layout.layout_list_footer, null))
            bankSmsAdapter.setEmptyView(R.layout.layout_list_empty, this)
        }
        findViewById<TextView>(R.id.UI_Call).setOnClickListener {
            val tel = bank?.tel
            if (!tel.isNullOrEmpty()) {
                callPhone(tel, this)
            }
        }
    }

    override fun initData() {
        bank = intent?.getSerializableExtra("data") as? BankDescBean
        bank?.let {
            findViewById<TextView>(R.id.UI_BankName).text = it.name ?: ""
            findViewById<TextView>(R.id.UI_Desc).text = it.rm ?: ""
            findViewById<TextView>(R.id.UI_Phone).text = "短信服务号码：${it.phone ?: ""}"
            findViewById<TextView>(R.id.UI_Call).text = "客服电话：${it.tel ?: ""}"
            loadImage(findViewById<ImageView>(R.id.UI_BankIcon), it.img ?: "")
            dataList.clear()
            it.rm2?.let { list -> dataList.addAll(list) }
            bankSmsAdapter.notifyDataSetChanged()
        }
    }

    override fun refreshData() {
    }

    /** Opens the SMS app with the bank's SMS number and [body] filled in; the user sends it. */
    private fun sendSms(body: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${bank?.phone ?: ""}"))
        intent.putExtra("sms_body", body)
        ActivityUtils.startActivity(intent)
    }
}
