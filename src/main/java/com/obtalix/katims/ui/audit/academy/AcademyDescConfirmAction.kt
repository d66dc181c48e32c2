/*
 * Function object with an empty invoke, passed as the popup's confirm action.
 */
package com.obtalix.katims.ui.audit.academy

object AcademyDescConfirmAction : () -> Unit {
    override fun invoke() {
    }
}
