package com.obtalix.katims.ui.audit.mine

import b.i.b.u.a_2

import com.obtalix.katims.entity.FollowingBean

// Gson type token for a list of FollowingBean
class FollowingListTypeToken: a_2<List<FollowingBean>>()
