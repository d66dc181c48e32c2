package com.obtalix.katims.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.BarUtils
import com.obtalix.katims.R

/**
 * Base of the app's screens: shows setLayout(), puts setTitle() into the layout's UI_Title and
 * lets its UI_Back close the screen, then runs initView(), initData() and refreshData() in that
 * order. showLoading()/hideLoading() show and hide one loading dialog.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var loading: Dialog? = null

    abstract fun setLayout(): Int

    /** True for dark status-bar text on a light bar. */
    abstract fun isDark(): Boolean

    abstract fun setTitle(): String?

    abstract fun initView()

    abstract fun initData()

    abstract fun refreshData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayout())
        BarUtils.setStatusBarLightMode(this, isDark())
        findViewById<TextView?>(R.id.UI_Title)?.takeIf { it !is EditText }?.let { title -> setTitle()?.let { title.text = it } }
        findViewById<android.view.View?>(R.id.UI_Back)?.setOnClickListener { onBackPressed() }
        initView()
        initData()
        refreshData()
    }

    fun showLoading() {
        if (loading == null) {
            loading = Dialog(this).apply {
                setContentView(ProgressBar(context))
                setCancelable(false)
                window?.setGravity(Gravity.CENTER)
            }
        }
        if (!isFinishing) loading?.show()
    }

    fun hideLoading() {
        loading?.dismiss()
    }

    override fun onDestroy() {
        hideLoading()
        super.onDestroy()
    }
}
