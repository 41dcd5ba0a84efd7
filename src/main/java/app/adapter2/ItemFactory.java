/*
 * Supplies AdapterItem instances to a generic factory, reporting AdapterItem as the item class and
 * wrapping each new item around the adapter it is given.
 */
package app.adapter2;

import androidx.recyclerview.widget.RecyclerView;

import adapter.BindableItem;
import adapter.RecyclerAdapter;
import factory.Factory;

public final class ItemFactory implements Factory<AdapterItem<?>> {
    /**
     * The cast goes through raw Class because AdapterItem.class is typed Class<AdapterItem>, which
     * Java will not convert directly to Class<AdapterItem<?>>.
     */
    private final Class<AdapterItem<?>> itemClass = (Class<AdapterItem<?>>) (Class) AdapterItem.class;

    @Override
    public Class<AdapterItem<?>>getItemClass() {
        return this.itemClass;
    }

    @Override
    public AdapterItem<?> createItem(RecyclerAdapter<? extends BindableItem<? extends RecyclerView.ViewHolder>> fastAdapter) {
        return new AdapterItem<>(fastAdapter);
    }
}
