/*
 * Supplies a RecyclerView with one row per entry of a font-path array. Each bound row shows a
 * numbered sample text drawn in the typeface loaded from that asset path. Each created holder
 * receives the shared FontSelectListener, so a tap reports the row position back.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quabetec.myphoto.themedialer.R;

import listener.FontSelectListener;

public class FontListAdapter extends RecyclerView.Adapter<FontViewHolder> {

    private String[] fonts;
    private Context context;
    public FontSelectListener listener;
    public FontListAdapter(Context context,String[] fonts,FontSelectListener listener)
    {
        this.fonts = fonts;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final FontViewHolder holder, final int position)
    {
        // BIND VIEW ELEMENTS
        holder.label.setText("Sample Font...."+position);
        // A new Typeface is loaded from the app's assets on every bind, so fonts[position] must
        // name an existing asset file, or createFromAsset throws.
        holder.label.setTypeface(Typeface.createFromAsset(context.getAssets(),fonts[position]));
    }
    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fonts_selection,null);
        return new FontViewHolder(v,context,listener);
    }
    @Override
    public int getItemCount()
    {
        return fonts.length;
    }
}
