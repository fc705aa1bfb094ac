package net.vallavan.android.recyclerviewpresenter;

/**
 * Lifecycle calls that {@link PresenterAdapter} makes on view holders that implement it.
 */
public interface IBaseViewHolder {

    /**
     * Called each time the holder is bound to a row, before the presenter binds it.
     */
    void onBindViewHolder();

    /**
     * Called when the holder's view leaves the window.
     */
    void onViewDetachedFromWindow();
}
