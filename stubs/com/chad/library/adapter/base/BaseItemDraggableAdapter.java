/*
 * Small stand-in for the BaseRecyclerViewAdapterHelper library (com.chad.library.adapter.base):
 * replaces its BaseItemDraggableAdapter. The app never turns dragging on, so this is the plain
 * BaseQuickAdapter under the name the app extends.
 */
package com.chad.library.adapter.base;

import java.util.List;

/**
 * A BaseQuickAdapter whose rows could be dragged; no drag support is needed by the app.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
