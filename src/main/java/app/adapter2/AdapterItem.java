package app.adapter2;

import adapter.RecyclerAdapter;

/**
 * An item made for one adapter.
 */
public class AdapterItem<Item> {

    private final RecyclerAdapter<Item> adapter;

    public AdapterItem(RecyclerAdapter<Item> adapter) {
        this.adapter = adapter;
    }
}
