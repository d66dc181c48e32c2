package com.obtalix.katims.ui.audit

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obtalix.katims.entity.AcademyBean
import com.obtalix.katims.entity.AuditHomeBean
import com.obtalix.katims.entity.AuditQuestionsHttpBean
import com.obtalix.katims.entity.HomeBannerBean

/**
 * The audit shell's data, shared by AuditMainActivity (which loads and writes it) and its four
 * tab fragments (which observe it), all scoped to the activity.
 */
class AuditMainModel : ViewModel() {

    // Home tab: banner pages and the news / academy list
    val bannerList = MutableLiveData<List<HomeBannerBean>>()
    val homeList = MutableLiveData<List<AuditHomeBean>>()

    // Academy tab
    val academyList = MutableLiveData<List<AcademyBean>>()

    // Questions tab
    val questionsData = MutableLiveData<List<AuditQuestionsHttpBean>>()

    // Mine tab
    val userName = MutableLiveData<String>()
    val userId = MutableLiveData<String>()
    val avatarUrl = MutableLiveData<String>()
    val followingCount = MutableLiveData<Int>()
    val followersCount = MutableLiveData<Int>()
}
