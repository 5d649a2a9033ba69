// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.github.CymChad), which no registry here serves.
package com.chad.library.adapter.base.entity;

/**
 * A list item that names its own view type; BaseMultiItemQuickAdapter picks the row layout by it.
 */
public interface MultiItemEntity {
    int getItemType();
}
