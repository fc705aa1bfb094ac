package net.vallavan.android.recyclerviewpresenter;

/**
 * A row item that wraps a model.
 */
public class ViewModel<T> {

    private T model;

    public T getModel() {
        return model;
    }

    /**
     * Returns this view model, so it can be created and filled in one expression.
     */
    public ViewModel<T> setModel(T model) {
        this.model = model;
        return this;
    }

    @Override
    public String toString() {
        return "ViewModel{model=" + model + '}';
    }
}
