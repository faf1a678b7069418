/*
 * Base RecyclerView adapter that keeps its rows in a mutable list and wraps each row view from
 * onCreateItemView in a ViewWrapper holder. Every mutator changes items and then fires the
 * optional AdapterChanged listener. None of them calls the RecyclerView notify methods. Subclasses
 * can read and change items directly.
 */
package eu.tellatro.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import eu.tellatro.view.ViewWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewAdapterBase<T, V extends View> extends RecyclerView.Adapter<ViewWrapper<V>> {

    public interface AdapterChanged {
        void onChange();
    }

    /**
     * Starts as an empty ArrayList shared with subclasses.
     */
    protected List<T> items = new ArrayList<>();
    private AdapterChanged callback;

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected abstract V onCreateItemView(ViewGroup parent, int viewType);

    @Override
    public final ViewWrapper<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewWrapper<>(onCreateItemView(parent, viewType));
    }

    public void add(T val) {
        items.add(val);
        onChange();
    }

    public void set(int position, T val) {
        items.set(position, val);
        onChange();
    }

    public void add(int position, T val) {
        items.add(position, val);
        onChange();
    }

    /**
     * Appends in the given list's order; a null argument makes ArrayList.addAll throw.
     */
    public void addAll(List<? extends T> items) {
        if (this.items != null) {
            this.items.addAll(items);
            onChange();
        }
    }

    public void clear() {
        this.items.clear();
        onChange();
    }

    public T getItem(int index) {
        return this.items.get(index);
    }

    public int size() {
        return items.size();
    }

    public void setOnChangeListener(AdapterChanged callback){
        this.callback = callback;
    }

    /**
     * Runs synchronously after each change; with no listener set nothing happens.
     */
    protected void onChange(){
        if (callback != null)
            callback.onChange();
    }
}
