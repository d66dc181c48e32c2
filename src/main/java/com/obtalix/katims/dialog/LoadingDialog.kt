/*
 * Shows a spinner dialog around the start of a customer-service chat.
 */
package com.obtalix.katims.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar
import com.obtalix.katims.support.KfStartHelper

/**
 * A loading dialog; openCustomerService shows it while the chat page opens.
 */
class LoadingDialog(private val activity: Activity) : Dialog(activity) {

    init {
        setContentView(ProgressBar(activity))
        // Not cancellable, so the back key does not close it.
        setCancelable(false)
    }

    fun openCustomerService(accessId: String, name: String, userId: String) {
        // Showing a dialog on a finishing activity would fail, so the show is skipped in that
        // case.
        if (!activity.isFinishing) show()
        try {
            KfStartHelper(activity).startChat(accessId, name, userId)
        } finally {
            // Running in finally, this dismisses the dialog whether startChat returns or throws.
            dismiss()
        }
    }
}
