package net.vallavan.android.recyclerviewpresenter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * A view holder whose fields annotated with @BindView are bound (through their generated
 * *_ViewBinding class) as soon as it is created.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements IBaseViewHolder {

    /**
     * Inflates the layout into parent without attaching it; RecyclerView attaches the row.
     */
    public BaseViewHolder(@LayoutRes int layout, ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void onBindViewHolder() {
    }

    @Override
    public void onViewDetachedFromWindow() {
    }
}
