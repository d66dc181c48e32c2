// Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity (library not served here): only the members the app calls.
package com.chad.library.adapter.base.entity;

/** A row that tells a BaseMultiItemQuickAdapter which of its registered layouts to use. */
public interface MultiItemEntity {
    int getItemType();
}
