/*
 * Lets the user write a new question and submit it. The submit button trims both fields and
 * refuses an empty title with a toast. Otherwise it posts the title and content with type "1" and
 * an empty id, and the loading view stays until onFinish. When httpErrMsg accepts the reply it
 * shows a success toast and closes the screen; with nothing to load, initData and refreshData stay
 * empty.
 */
package com.obtalix.katims.ui.audit.questions

import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.obtalix.katims.R
import com.obtalix.katims.entity.AuditCommonHttpBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_audit_questions_post.*
import com.obtalix.katims.network.ApiCallback

class AuditQuestionsPostActivity : BaseActivity() {

    override fun setLayout(): Int {
        return R.layout.activity_audit_questions_post
    }

    override fun setTitle(): String {
        return "提问"
    }

    override fun isDark(): Boolean {
        return true
    }

    override fun initView() {
        UI_Submit.setOnClickListener {
            val title = UI_Title.text.toString().trim()
            val content = UI_Content.text.toString().trim()

            // Only the title is required, so an empty content is still sent.
            if (TextUtils.isEmpty(title)) {
                ToastUtils.showLong("问题不能为空")
                return@setOnClickListener
            }

            showLoading()
            RetrofitManager.instance.getApiService().postAuditQuestions(title, content, "1", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<AuditCommonHttpBean>() {
                    override fun onFinish() {
                        hideLoading()
                    }

                    override fun onSuccess(model: AuditCommonHttpBean) {
                        if (httpErrMsg(model)) {
                            ToastUtils.showLong("提交成功!")
                            // Closing the screen ends the flow, and no result is passed back to
                            // the caller.
                            finish()
                        }
                    }
                })
        }
    }

    override fun initData() {

    }

    override fun refreshData() {

    }
}
