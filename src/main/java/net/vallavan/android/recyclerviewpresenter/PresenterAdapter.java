package net.vallavan.android.recyclerviewpresenter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose rows are each shown by the presenter class given when the row was
 * added. Each presenter class is one view type, with one presenter made from the class on first
 * use, through its constructor that takes the adapter.
 * <p>
 * add, remove and clear only change the list: the caller notifies the adapter
 * (notifyItemInserted, notifyDataSetChanged, ...); update also rebinds the row.
 */
public class PresenterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> items = new ArrayList<>();
    private final List<Class<?>> itemPresenters = new ArrayList<>();
    /**
     * The view type of a presenter class is its index here.
     */
    private final List<Class<?>> presenterClasses = new ArrayList<>();
    private final List<Presenter<T, RecyclerView.ViewHolder>> presenters = new ArrayList<>();

    private OnItemClickListener<T> onItemClickListener;

    public OnItemClickListener<T> getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Appends an item, shown by presenterClass, a Presenter subclass.
     */
    public void add(T item, Class<?> presenterClass) {
        add(items.size(), item, presenterClass);
    }

    public void add(int index, T item, Class<?> presenterClass) {
        presenterFor(presenterClass);
        items.add(index, item);
        itemPresenters.add(index, presenterClass);
    }

    public T get(int position) {
        return items.get(position);
    }

    /**
     * Replaces the item at position and rebinds its row; the row keeps its presenter.
     */
    public void update(int position, T item) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    public void remove(int position) {
        items.remove(position);
        itemPresenters.remove(position);
    }

    public void clear() {
        items.clear();
        itemPresenters.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return presenterClasses.indexOf(itemPresenters.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Presenter<T, RecyclerView.ViewHolder> presenter = presenters.get(viewType);
        return presenter.createViewHolder(presenter.getLayout(), parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IBaseViewHolder)
            ((IBaseViewHolder) holder).onBindViewHolder();
        presenters.get(getItemViewType(position)).bindViewHolder(holder, items.get(position), position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof IBaseViewHolder)
            ((IBaseViewHolder) holder).onViewDetachedFromWindow();
    }

    @SuppressWarnings("unchecked")
    private Presenter<T, RecyclerView.ViewHolder> presenterFor(Class<?> presenterClass) {
        int viewType = presenterClasses.indexOf(presenterClass);
        if (viewType >= 0)
            return presenters.get(viewType);

        Presenter<T, RecyclerView.ViewHolder> presenter;
        try {
            Constructor<?> constructor = presenterClass.getDeclaredConstructor(PresenterAdapter.class);
            constructor.setAccessible(true);
            presenter = (Presenter<T, RecyclerView.ViewHolder>) constructor.newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(presenterClass.getName()
                    + " has no constructor taking a PresenterAdapter", e);
        }
        presenterClasses.add(presenterClass);
        presenters.add(presenter);
        return presenter;
    }
}
