/*
 * Holder for one theme thumbnail row: it caches the item_theme ImageView the adapter fills and
 * makes the whole row clickable, forwarding each tap to the listener as the holder's adapter
 * position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabetec.myphoto.themedialer.R;

import listener.ThemeSelectListener;

public class ThemeViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

    ThemeSelectListener listener;
    public Context context;
    public ImageView thumbnail;
    public ThemeViewHolder(View view, Context context,ThemeSelectListener listener)
    {
        super(view);
        this.context = context;
        view.setOnClickListener(this);
        thumbnail = view.findViewById(R.id.item_theme);
        this.listener = listener;
    }
    @Override
    public void onClick(View v)
    {
        listener.onThemeSelected(getAdapterPosition());
    }
}
