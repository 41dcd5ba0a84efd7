package factory;

import androidx.recyclerview.widget.RecyclerView;

import adapter.BindableItem;
import adapter.RecyclerAdapter;

/**
 * Makes items of one class for an adapter.
 */
public interface Factory<T> {

    Class<T> getItemClass();

    T createItem(RecyclerAdapter<? extends BindableItem<? extends RecyclerView.ViewHolder>> fastAdapter);
}
