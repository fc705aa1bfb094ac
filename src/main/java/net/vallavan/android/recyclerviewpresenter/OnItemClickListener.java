package net.vallavan.android.recyclerviewpresenter;

import android.view.View;

/**
 * Told about a click on a row: the row's item, the view that was clicked and the row's position.
 * Presenters call it from their own click handlers through
 * {@link PresenterAdapter#getOnItemClickListener()}.
 */
public interface OnItemClickListener<T> {
    void onItemClick(T item, View view, int position);
}
