package net.vallavan.android.recyclerviewpresenter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Creates and binds the rows of one kind in a {@link PresenterAdapter}. The adapter makes one
 * presenter per presenter class, through the subclass's constructor that takes the adapter, and
 * uses it for every row added with that class.
 */
public abstract class Presenter<T, VH extends RecyclerView.ViewHolder> {

    protected final PresenterAdapter<T> presenterAdapter;

    public Presenter(PresenterAdapter<T> presenterAdapter) {
        this.presenterAdapter = presenterAdapter;
    }

    /**
     * The layout that {@link #createViewHolder(int, ViewGroup)} is given.
     */
    @LayoutRes
    public abstract int getLayout();

    public abstract VH createViewHolder(@LayoutRes int layout, ViewGroup parent);

    public abstract void bindViewHolder(VH viewHolder, T item, int position);

    /**
     * The item at a position of the adapter.
     */
    public T get(int position) {
        return presenterAdapter.get(position);
    }
}
