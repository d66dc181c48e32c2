package com.obtalix.katims.ui.audit.mine

import com.google.gson.reflect.TypeToken

import com.obtalix.katims.entity.FollowingBean

// Gson type token for a list of FollowingBean
class FollowingListTypeToken: TypeToken<List<FollowingBean>>()
