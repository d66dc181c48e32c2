/*
 * Keeps the title, the cards and the ticked row in fields, so callers may set them before or after
 * the popup is built. The created flag, set in initPopupContent, decides whether a setter redraws
 * at once or leaves the drawing to initPopupContent. showCards rebuilds every row from the fields
 * on each call, so the list always matches them.
 */
package com.obtalix.katims.ui.popup

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obtalix.katims.R
import com.obtalix.katims.entity.CashAiCardListBean
import com.obtalix.katims.image.ImageLoader
import com.obtalix.katims.tool.formatCardNumberStar
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.interfaces.OnSelectListener

/**
 * 选择卡片: a bottom list of cards. A tap on a row closes it and tells the OnSelectListener the
 * row's position and text; the row set with setSelectedIndex is ticked.
 */
class CardBottomListPopupView(private val activity: Activity) : BottomPopupView(activity) {

    private var title = ""
    private val cards = ArrayList<CashAiCardListBean>()
    /**
     * -1 means no row is ticked. setData resets it to -1, so setSelectedIndex must come after
     * setData.
     */
    private var selectedIndex = -1
    private var onSelectListener: OnSelectListener? = null
    /**
     * This stays false until initPopupContent has run. Setters check it so that showCards only
     * looks up views once the layout exists.
     */
    private var created = false

    override fun getImplLayoutId(): Int {
        return R.layout.core_popup_card_bottom_list
    }

    override fun initPopupContent() {
        super.initPopupContent()
        created = true
        findViewById<TextView>(R.id.core_card_list_cancel).setOnClickListener {
            dismiss()
        }
        showCards()
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        onSelectListener = listener
    }

    fun setData(title: String, list: List<CashAiCardListBean>) {
        this.title = title
        cards.clear()
        cards.addAll(list)
        selectedIndex = -1
        if (created) showCards()
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        if (created) showCards()
    }

    private fun showCards() {
        findViewById<TextView>(R.id.core_card_list_title).text = title
        val container = findViewById<LinearLayout>(R.id.core_card_list_container)
        // Clearing first keeps a redraw from adding a second copy of every row.
        container.removeAllViews()
        val inflater = LayoutInflater.from(activity)
        cards.forEachIndexed { index, card ->
            val row = inflater.inflate(R.layout.core_item_card_bottom_list, container, false)
            // The listener receives "name (starred number)". A null name or account becomes an
            // empty part rather than the text null.
            val text = "${card.short_cn_name ?: ""} (${formatCardNumberStar(card.BANK_ACCOUNT ?: "")})"
            row.findViewById<TextView>(R.id.core_card_item_name).text = card.short_cn_name ?: ""
            row.findViewById<TextView>(R.id.core_card_item_number).text =
                formatCardNumberStar(card.BANK_ACCOUNT ?: "")
            ImageLoader.loadImage(row.findViewById<ImageView>(R.id.core_card_item_icon), card.cardImg)
            row.findViewById<View>(R.id.core_card_item_check).visibility =
                if (index == selectedIndex) View.VISIBLE else View.INVISIBLE
            row.setOnClickListener {
                // dismiss is called before onSelect. The index passed on is the row's position in
                // the list last given to setData.
                selectedIndex = index
                dismiss()
                onSelectListener?.onSelect(index, text)
            }
            container.addView(row)
        }
    }
}
