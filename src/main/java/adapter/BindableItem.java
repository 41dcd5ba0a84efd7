package adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An item that a RecyclerAdapter shows through a view holder of type VH.
 */
public interface BindableItem<VH extends RecyclerView.ViewHolder> {
}
