package com.obtalix.katims.ui.view.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * 可折叠布局: a header that is always shown over a content that opens and closes. In XML it
 * takes exactly two children, the header first and the content second; they end up in
 * headerLayout and contentLayout. It starts closed. A tap on the header toggles the content
 * unless the OnHeadOnClick listener returns true.
 */
class ExpandableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** Told each time the content opens (true) or closes (false). */
    fun interface OnExpandableCallBack {
        fun onExpandChanged(show: Boolean)
    }

    /** Gets the open state at a header tap; returns true when it handled the tap itself. */
    fun interface OnHeadOnClick {
        fun onHeadClick(isOpened: Boolean): Boolean
    }

    val headerLayout: FrameLayout = FrameLayout(context)
    val contentLayout: FrameLayout = FrameLayout(context)

    var isOpened = false
        private set

    private var expandableCallBack: OnExpandableCallBack? = null
    private var headOnClick: OnHeadOnClick? = null

    init {
        orientation = VERTICAL
        contentLayout.visibility = View.GONE
        headerLayout.setOnClickListener {
            if (headOnClick?.onHeadClick(isOpened) != true) toggle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val header = if (childCount > 0) getChildAt(0) else null
        val content = if (childCount > 1) getChildAt(1) else null
        removeAllViews()
        header?.let { headerLayout.addView(it) }
        content?.let { contentLayout.addView(it) }
        addView(headerLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(contentLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnExpandableCallBack(callBack: OnExpandableCallBack) {
        expandableCallBack = callBack
    }

    fun setOnHeadOnClick(onClick: OnHeadOnClick) {
        headOnClick = onClick
    }

    fun open() {
        if (isOpened) return
        isOpened = true
        contentLayout.visibility = View.VISIBLE
        expandableCallBack?.onExpandChanged(true)
    }

    fun close() {
        if (!isOpened) return
        isOpened = false
        contentLayout.visibility = View.GONE
        expandableCallBack?.onExpandChanged(false)
    }

    fun toggle() {
        if (isOpened) close() else open()
    }
}
