/*
 * Backs a RecyclerView of theme thumbnails: each position's drawable resource id is loaded into
 * the row's image view through Picasso, and each holder gets the shared ThemeSelectListener so a
 * tap reports its position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quabetec.myphoto.themedialer.R;
import com.squareup.picasso.Picasso;

import listener.ThemeSelectListener;

public class ThemeListAdapter extends RecyclerView.Adapter<ThemeViewHolder> {

    private int[] themeResIds;
    private Context context;
    public ThemeSelectListener listener;
    public ThemeListAdapter(Context context, int[] themeResIds,ThemeSelectListener listener)
    {
        this.themeResIds = themeResIds;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Unlike the shape list, every position including 0 is shown as an image, and no placeholder
     * or error drawable is configured for the load.
     */
    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, final int position)
    {
        // BIND VIEW ELEMENTS
        Picasso.get().load(themeResIds[position]).into(holder.thumbnail);
    }
    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
    {
        // Inflates item_theme_selection, whose item_theme ImageView the holder looks up; the video
        // list reuses this same layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_selection,null);
        return new ThemeViewHolder(v,context,listener);
    }
    @Override
    public int getItemCount()
    {
        return themeResIds.length;
    }
}
