/*
 * Shows videos in a RecyclerView, as grid cells or list rows, depending on the static
 * MediaActivity.isList flag. That flag is read both when a holder is created and when it is bound.
 * Each item shows a Glide thumbnail, its formatted size, and either its duration as HH:mm:ss or,
 * in list mode, its display name. A tap packs the item's name, path, size and duration into a
 * VidoeDetailsModel and passes it to the OnclickRecyclerViewAudio callback given to the
 * constructor, which decides what happens next.
 */
package com.brirodor.videocompressor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.activity.MediaActivity;
import com.brirodor.videocompressor.listner.OnclickRecyclerViewAudio;
import com.brirodor.videocompressor.model.VidoeDetailsModel;
import com.brirodor.videocompressor.utils.Constant;
import com.jiajunhui.xapp.medialoader.bean.VideoItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VideoItemsAdapter extends RecyclerView.Adapter<VideoItemsAdapter.ViewHolder> {

    private List<VideoItem> videoItems;
    OnclickRecyclerViewAudio onclickRecyclerViewAudio;

    Context context;

    public VideoItemsAdapter(List<VideoItem> myDataset, Context context,OnclickRecyclerViewAudio onclickRecyclerViewAudio) {
        this.onclickRecyclerViewAudio=onclickRecyclerViewAudio;
        this.videoItems = myDataset;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {//This method accepts a ViewGroup object and returns a ViewHolder object that contains a view for each element in our data set.

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // item_video is inflated first and replaced by item_video_list in list mode; both layouts
        // must contain the four ids that ViewHolder looks up.
        View view = layoutInflater.inflate(R.layout.item_video, parent, false);;
        if (MediaActivity.isList) {
            view = layoutInflater.inflate(R.layout.item_video_list, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {

        Glide.with(context)
                .load(videoItems.get(i).getPath())
                .transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(Glide.with(context).load(R.drawable.video))
                .into(holder.imageView);
        holder.txtSize.setText("" + Constant.formatFileSize(videoItems.get(i).getSize()));

        // Formatting the duration in milliseconds as a date in UTC gives a clock time counted from
        // zero, with no local offset: e.g. 3725000 ms becomes 01:02:05. Durations of 24 hours or
        // more wrap back to 00.
        SimpleDateFormat outputdate = new SimpleDateFormat("HH:mm:ss", Locale.US);
        outputdate.setTimeZone(TimeZone.getTimeZone("UTC"));
        String duration = outputdate.format(new Date(videoItems.get(i).getDuration()));
        holder.txtVideoDuration.setText(duration + "");
        // In list mode, the same text view shows the file name instead of the duration.
        if (MediaActivity.isList)
        {
            holder.txtVideoDuration.setText(videoItems.get(i).getDisplayName());
        }

        holder.lnitemBg.setOnClickListener(view -> {

                VidoeDetailsModel vidoeDetailsModel=new VidoeDetailsModel(videoItems.get(i).getDisplayName(),videoItems.get(i).getPath(),videoItems.get(i).getSize(),videoItems.get(i).getDuration());
               onclickRecyclerViewAudio.onClick(vidoeDetailsModel);

        });

    }

    @Override
    public int getItemCount() {//return the size of our data
        return videoItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {// to provide a reference to the views for each data item after the views in respective data item is inflated, and can be set to properly represent the data

        public ImageView imageView;
        public TextView txtSize, txtVideoDuration;
        /**
         * Typed as a plain View, so the click target can be any kind of view in either layout.
         */
        public View lnitemBg;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imgVideoDetails);
            txtSize = view.findViewById(R.id.txtSize);
            txtVideoDuration = view.findViewById(R.id.txtVideoDuration);
            lnitemBg = view.findViewById(R.id.lnitemBg);
        }
    }
}
