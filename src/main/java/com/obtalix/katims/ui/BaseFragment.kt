package com.obtalix.katims.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the tab fragments: inflates setLayout(), and once the activity is created runs
 * initView(), initData(), observeViewModel() and refreshData().
 */
abstract class BaseFragment : Fragment() {

    abstract fun setLayout(): Int

    abstract fun initView()

    abstract fun initData()

    open fun observeViewModel() {}

    open fun refreshData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayout(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        observeViewModel()
        refreshData()
    }
}
