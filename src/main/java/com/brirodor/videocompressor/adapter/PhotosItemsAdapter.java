/*
 * Shows photos in a RecyclerView, reusing the video item layout: each cell gets a picture loaded
 * by Glide, its formatted file size and its size in pixels. onCreateViewHolder inflates
 * R.layout.item_video, and ViewHolder looks up the four child views once. onBindViewHolder fills
 * them from the PhotoItem at that position and sets a click that opens ViewImageActivity with the
 * photo path under the "imageFile" extra. The constructor keeps a reference to the given list
 * rather than a copy, so getItemCount follows its current size.
 */
package com.brirodor.videocompressor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.activity.ViewImageActivity;
import com.brirodor.videocompressor.utils.Constant;
import com.jiajunhui.xapp.medialoader.bean.PhotoItem;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.List;

public class PhotosItemsAdapter extends RecyclerView.Adapter<PhotosItemsAdapter.ViewHolder> {

    /**
     * Backing list, held by reference; changes to it show on screen only after the adapter is
     * notified.
     */
    private List<PhotoItem> photoItems;

    Context context;

    public PhotosItemsAdapter(List<PhotoItem> myDataset, Context context) {
        this.photoItems = myDataset;
        this.context = context;
    }

    @Override
    public PhotosItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Glide shows the R.drawable.video drawable as a thumbnail while the full image at the
        // path loads, then cross-fades to it.
        Glide.with(context)
                .load(photoItems.get(position).getPath())
                .transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(Glide.with(context).load(R.drawable.video))
                .into(holder.imageView);

        holder.txtSize.setText(Constant.formatFileSize(photoItems.get(position).getSize()) + "");

        // Only decode the image bounds to read its dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, so reading the dimensions allocates no pixel memory.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(new File(photoItems.get(position).getPath()).getAbsolutePath(), options);
        // If the file can't be decoded, the out fields are set to -1, so the text reads "-1x-1".
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        // The view named for video duration shows the width and height here, e.g. a 1920 by 1080
        // photo shows "1920x1080".
        holder.txtVideoDuration.setText(imageWidth + "x" + imageHeight);

        holder.lnitemBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // position is the final parameter captured at bind time, so the click opens the
                // photo that was at that index when the cell was bound.
                Intent intent = new Intent(context, ViewImageActivity.class);
                intent.putExtra("imageFile", photoItems.get(position).getPath());
                startActivityWithLog(context, intent);
            }

            // Logs the call before starting the activity, and does nothing when the intent is
            // null.
            public void startActivityWithLog(Context target, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                target.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return photoItems.size();
    }

    /**
     * Caches the child views of the inflated item so binding does not search the view tree on
     * every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView txtSize, txtVideoDuration;
        public LinearLayout lnitemBg;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imgVideoDetails);
            txtSize = view.findViewById(R.id.txtSize);
            txtVideoDuration = view.findViewById(R.id.txtVideoDuration);
            lnitemBg = view.findViewById(R.id.lnitemBg);

        }
    }


}
