/*
 * Holds the two alternative views of a shape row, the default-shape text and the thumbnail image,
 * which the adapter toggles, and reports taps on the whole row to the listener by adapter
 * position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabetec.myphoto.themedialer.R;

import listener.ShapeSelectListener;

public class ShapeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public Context context;
    public ImageView thumbnail;
    public TextView defaultShape;
    public ShapeSelectListener listener;
    public ShapeViewHolder(View view, Context context,ShapeSelectListener listener)
    {
        super(view);
        this.context = context;
        view.setOnClickListener(this);
        defaultShape = view.findViewById(R.id.default_shape);
        thumbnail = view.findViewById(R.id.item_theme);
        this.listener = listener;
    }
    @Override
    public void onClick(View v)
    {
        // Position 0 here means the default entry, since the adapter reserves that position for
        // the text view.
        listener.onShapeSelected(getAdapterPosition());
    }
}
