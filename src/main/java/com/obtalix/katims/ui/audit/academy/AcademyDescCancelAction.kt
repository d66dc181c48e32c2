/*
 * Function object with an empty invoke, passed as the popup's cancel action.
 */
package com.obtalix.katims.ui.audit.academy

object AcademyDescCancelAction : () -> Unit {
    override fun invoke() {
    }
}
