/*
 * Shows a centred popup with the update layout, which closes when its image is tapped.
 */
package com.obtalix.katims.ui.popup

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.obtalix.katims.R
import com.lxj.xpopup.core.CenterPopupView

/*用户自定义居中弹窗*/
class UpdatePopupView(context: Context) : CenterPopupView(context) {
  override fun getImplLayoutId(): Int {
    return R.layout.ka_update_layout_pop
  }
  override fun initPopupContent() {
    super.initPopupContent()
    // Tapping the image only dismisses the popup, and no other action is wired here.
    val ok: ImageView = findViewById(R.id.image_pop)
    ok.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        dismiss()
      }
    })
  }
}
