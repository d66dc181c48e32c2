package com.obtalix.katims.ui.mine

import com.google.gson.reflect.TypeToken

import com.obtalix.katims.entity.SecurityInfoBean

/**
 * Supplies the list element type, read via type, for parsing the safe field in
 * SecurityInfoActivity.
 */
class SecurityInfoListType : TypeToken<List<SecurityInfoBean.SecurityInfo>>()
