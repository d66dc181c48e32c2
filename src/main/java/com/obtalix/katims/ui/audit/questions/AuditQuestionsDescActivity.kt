/*
 * Shows one question with its answers and lets the user answer it or follow an answer's author.
 * initView reads the question from the intent extra, binds the adapter to dataList and wires the
 * two popups. refreshData fetches the question by id, refills the header views and dataList from
 * the first parsed element, and redraws the list. postReview and postFollowing each send one
 * request and call refreshData only after httpErrMsg accepts the reply, so every change appears by
 * reloading rather than by editing dataList directly.
 */
package com.obtalix.katims.ui.audit.questions

import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.XPopup
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.obtalix.katims.R
import com.obtalix.katims.adapter.AuditQuestionReviewAdapter
import com.obtalix.katims.entity.AuditCommonHttpBean
import com.obtalix.katims.entity.AuditQuestionsHttpBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.obtalix.katims.ui.popup.ConfirmPopupView
import kotlinx.android.synthetic.main.activity_audit_questions_desc.*
import com.obtalix.katims.network.ApiCallback
import com.obtalix.katims.image.loadImage

class AuditQuestionsDescActivity : BaseActivity() {

    /**
     * The adapter holds this same list instance, so refreshData must clear and refill it in place
     * rather than replace it.
     */
    private val dataList = arrayListOf<AuditQuestionsHttpBean.AnswerListBean>()
    /**
     * Set from the intent in initView and overwritten by each successful refresh; refreshData and
     * postReview read its id, so it must be set before either runs.
     */
    lateinit var auditQuestionsHttpBean: AuditQuestionsHttpBean

    lateinit var auditQuestionReviewAdapter: AuditQuestionReviewAdapter

    override fun setLayout(): Int {
        return R.layout.activity_audit_questions_desc
    }

    override fun setTitle(): String {
        return "问答"
    }

    override fun isDark(): Boolean {
        return false
    }

    override fun initView() {
        intent?.let {
            auditQuestionsHttpBean = it.getSerializableExtra("data") as AuditQuestionsHttpBean
        }

        auditQuestionReviewAdapter = AuditQuestionReviewAdapter(dataList).apply {
            setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.UI_Following) {
                    // The position indexes dataList directly because the adapter was built on this
                    // list.
                    val item = dataList[position]

                    val builder = XPopup.Builder(this@AuditQuestionsDescActivity)
                    // Confirming moves the following state of the answer's author one step on
                    val confirmPopupView = ConfirmPopupView(
                        this@AuditQuestionsDescActivity,
                        if (item.following == "0") "关注TA?" else "确认取消关注?",
                        "",
                        0,
                        {
                            // For example following "0" sends "1" and "1" sends "2"; the prompt
                            // text above only tells "0" apart from any other value.
                            postFollowing(item.merchantId, (Integer.parseInt(item.following) + 1).toString())
                        },
                        {},
                        true
                    )

                    builder.asCustom(confirmPopupView)
                    confirmPopupView.show()
                }
            }
        }

        UI_RecyclerView.run {
            adapter = auditQuestionReviewAdapter
            layoutManager = LinearLayoutManager(this@AuditQuestionsDescActivity)
        }
        auditQuestionReviewAdapter.run {
            // The footer is added once here, while blank_layout is what the adapter shows when the
            // list has no items.
            addFooterView(layoutInflater.inflate(R.layout.layout_empty_review, null))
            setEmptyView(R.layout.blank_layout, UI_RecyclerView)
        }

        UI_Post.setOnClickListener {
            XPopup.Builder(this@AuditQuestionsDescActivity)
                .asInputConfirm(
                    "你的回答",
                    "",
                    "请输入内容",
                    {
                        // The typed text goes to postReview, which rejects it when empty.
                        postReview(it.toString())
                    })
                .show()
        }
    }

    override fun initData() {

    }

    // Reloads the question together with its answers
    override fun refreshData() {
        showLoading()
        // The request runs on the io scheduler and the callbacks run on the main thread, so the
        // view updates in onSuccess are made on the UI thread, and onFinish hides the loading view
        // shown above.
        RetrofitManager.instance.getApiService().getAuditQuestionsDesc(auditQuestionsHttpBean.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<AuditCommonHttpBean>() {
                override fun onFinish() {
                    hideLoading()
                }

                override fun onSuccess(model: AuditCommonHttpBean) {
                    if (httpErrMsg(model)) {
                        dataList.clear()
                        // model.answer holds a JSON list of questions, and only its first element
                        // is used; replacing the bean means later posts use the reloaded id.
                        auditQuestionsHttpBean =
                            GsonUtils.fromJson<ArrayList<AuditQuestionsHttpBean>>(
                                model.answer,
                                AuditQuestionsListTypeToken().type
                            )[0]
                        UI_Title.text = auditQuestionsHttpBean.title
                        UI_Content.text = auditQuestionsHttpBean.content
                        // The count is the size of the answer list, for example three answers give
                        // "3个回答".
                        UI_ReviewCount.text = "${auditQuestionsHttpBean.answerList.size}个回答"
                        UI_Avatar?.let {
                            it.loadImage(auditQuestionsHttpBean.img)
                        }
                        UI_Name.text = auditQuestionsHttpBean.name

                        // The answers are parsed again from the same JSON and added to the list
                        // cleared above, so after a successful refresh the list holds only the
                        // latest answers.
                        dataList.addAll(
                            GsonUtils.fromJson<ArrayList<AuditQuestionsHttpBean>>(
                                model.answer,
                                AuditQuestionsListTypeToken().type
                            )[0].answerList
                        )

                        // The whole list is redrawn because items were both removed and added.
                        auditQuestionReviewAdapter.notifyDataSetChanged()
                    }
                }
            })
    }

    private fun postReview(content: String) {
        // Empty input shows a toast and returns before showLoading, so no loading view is left
        // open and nothing is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showLong("内容不能为空")
            return
        }

        showLoading()
        // Answers are posted with an empty title, type "2" and the question id, while
        // AuditQuestionsPostActivity posts new questions with type "1" and an empty id.
        RetrofitManager.instance.getApiService().postAuditQuestions("", content, "2", auditQuestionsHttpBean.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<AuditCommonHttpBean>() {
                override fun onFinish() {
                    hideLoading()
                }

                override fun onSuccess(model: AuditCommonHttpBean) {
                    if (httpErrMsg(model)) {
                        ToastUtils.showLong("提交成功!")
                        // The new answer appears only through this reload, since nothing is
                        // inserted into dataList here.
                        refreshData()
                    }
                }
            })
    }

    /**
     * id is the author's merchantId and following is the value computed in the confirm callback.
     */
    private fun postFollowing(id: String, following: String) {
        showLoading()
        RetrofitManager.instance.getApiService().postAuditFollowing(id, following).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<AuditCommonHttpBean>() {
                override fun onFinish() {
                    hideLoading()
                }

                override fun onSuccess(model: AuditCommonHttpBean) {
                    if (httpErrMsg(model)) {

                        // The reload brings back the item's following value from the server, and
                        // the next tap's prompt is chosen from that value.
                        refreshData()
                    }
                }
            })
    }
}
