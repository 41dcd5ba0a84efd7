/*
 * Displays a list of video items as thumbnails. Each bind loads the item's thumbnail string
 * through Picasso into the row image, shows a warning drawable on failure and logs the outcome.
 * Rows reuse the theme-selection layout and have no click handling; callers read a row's item back
 * with getVideoAt.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabetec.myphoto.themedialer.R;
import com.quabetec.myphoto.themedialer.data.videoItem;
import com.squareup.picasso.Picasso;

import java.util.List;

import com.squareup.picasso.Callback;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder>  {

    private List<videoItem> videos;
    private Context context;

    /**
     * Plain list lookup, so an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public videoItem getVideoAt(int position)
    {
        return videos.get(position);
    }

    public VideoListAdapter(Context context, List<videoItem> videos)
    {
        this.videos = videos;
        this.context = context;
    }

    /**
     * The suppression covers the single-argument Resources.getDrawable call used for the error
     * image below.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position)
    {
        // BIND VIEW ELEMENTS
        Log.i("Caller-items",videos.get(position).getVideoThumbnail());
        // The error drawable is built again on every bind. The callback only logs: success is
        // tagged with the thumbnail string, failure with the bound position and the exception
        // message.
        Picasso.get().load(videos.get(position).getVideoThumbnail()).error( context.getResources().getDrawable(R.drawable.ic_warning))
                .into(holder.thumbnail, new Callback() {
                    @Override
                    public void onError(Exception e) {
                        Log.i("Caller-items",position+"<--->"+e.getMessage());
                    }

                    @Override
                    public void onSuccess() {
                        Log.i("Caller-items",videos.get(position).getVideoThumbnail() + "success");
                    }
                });
    }
    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_selection,null);
        return new VideoViewHolder(v,context);
    }

    @Override
    public int getItemCount()
    {
        return videos.size();
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter; it exposes the
     * item_theme image and the context passed in.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public Context context;
        VideoViewHolder(View view,Context context)
        {
            super(view);
            thumbnail = view.findViewById(R.id.item_theme);
            this.context = context;
        }
    }
}
