package com.obtalix.katims.ui.mine

import b.i.b.u.a_2

import com.obtalix.katims.entity.SecurityInfoBean

/**
 * Supplies the list element type, read via b(), for parsing the safe field in
 * SecurityInfoActivity.
 */
class SecurityInfoListType : a_2<List<SecurityInfoBean.SecurityInfo>>()
