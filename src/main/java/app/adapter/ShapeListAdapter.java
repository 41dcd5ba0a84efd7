/*
 * Backs a RecyclerView of shape choices built from an array of drawable resource ids. Position 0
 * is a fixed default entry shown as a text view. Every other position loads its drawable into an
 * image view through Picasso. Taps reach the shared ShapeSelectListener through each holder.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quabetec.myphoto.themedialer.R;
import com.squareup.picasso.Picasso;

import listener.ShapeSelectListener;

public class ShapeListAdapter extends RecyclerView.Adapter<ShapeViewHolder> {

    private int[] shapeResIds;
    private Context context;
    public ShapeSelectListener listener;
    public ShapeListAdapter(Context context, int[] resIds,ShapeSelectListener listener)
    {
        this.shapeResIds = resIds;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ShapeViewHolder holder, final int position)
    {
        // BIND VIEW ELEMENTS
        if (position != 0)
        {
            // Both views get an explicit visibility in both branches because holders are recycled;
            // a holder last used for position 0 would otherwise keep its thumbnail hidden and its
            // default text showing.
            holder.defaultShape.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            Picasso.get().load(shapeResIds[position]).placeholder(R.mipmap.ic_launcher)
                    .error(R.drawable.ic_loading_resource).into(holder.thumbnail);
        }
        else
        {
            holder.defaultShape.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.GONE);
        }
    }
    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shape_selection,null);
        return new ShapeViewHolder(v,context,listener);
    }
    @Override
    public int getItemCount()
    {
        return shapeResIds.length;
    }
}
