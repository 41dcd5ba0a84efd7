/*
 * Row holder for the font list: it registers itself as the click handler of the whole row view,
 * caches the label the adapter styles, and forwards each tap to the listener as the holder's
 * adapter position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabetec.myphoto.themedialer.R;

import listener.FontSelectListener;

public class FontViewHolder extends RecyclerView.ViewHolder  implements  View.OnClickListener {

    FontSelectListener listener;
    public Context context;
    public TextView label;
    public FontViewHolder(View view, Context context, FontSelectListener listener)
    {
        super(view);
        this.context = context;
        view.setOnClickListener(this);
        label = view.findViewById(R.id.item_fonts);
        this.listener = listener;
    }
    @Override
    public void onClick(View v)
    {
        // getAdapterPosition yields RecyclerView.NO_POSITION (-1) when the item is no longer in
        // the adapter, and that value is passed on unchanged.
        listener.onFontSelected(getAdapterPosition());
    }
}
