package com.obtalix.katims.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by LoginActivity and its register and forget fragments.
 */
class LoginModel : ViewModel() {

    /** The phone number last registered or reset; the sign-in form fills it in. */
    val uName = MutableLiveData<String>()
}
