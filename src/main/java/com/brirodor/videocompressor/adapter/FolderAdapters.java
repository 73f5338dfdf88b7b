package com.brirodor.videocompressor.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.brirodor.videocompressor.activity.VideoDetailsActivity;
import com.brirodor.videocompressor.utils.Constant;
import com.jiajunhui.xapp.medialoader.bean.VideoFolder;

import java.util.List;

/**
 * Lists video folders either as a grid or as a list, depending on the static MediaActivity.isList
 * flag. Each folder shows its name, its number of videos, their total size and its first video
 * as the thumbnail. A tap opens VideoDetailsActivity with the folder's position under "chekc".
 */
public class FolderAdapters extends RecyclerView.Adapter<FolderAdapters.ViewHolder> {

    /**
     * Held by reference, in the same order as folderSizes, one total per folder.
     */
    private List<VideoFolder> folders;
    private List<Long> folderSizes;
    OnClickFolder onClickFolder;

    Context context;

    /**
     * A null onClickFolder, as MediaActivity passes, makes a tap open VideoDetailsActivity. The
     * last argument is the kind of media listed; MediaActivity passes 0, video folders, the only
     * kind this adapter shows.
     */
    public FolderAdapters(List<VideoFolder> myDataset, OnClickFolder onClickFolder, List<Long> folderSizes, Context context, int check) {
        this.folders = myDataset;
        this.onClickFolder = onClickFolder;
        this.folderSizes = folderSizes;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    /**
     * An item_folder cell, or item_folder_list in list mode; ImageFolderAdapter uses it too. isList
     * is read only when a holder is created, so the caller rebuilds the adapter after a toggle.
     */
    static ViewHolder createHolder(ViewGroup parent) {
        int layout = MediaActivity.isList ? R.layout.item_folder_list : R.layout.item_folder;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        VideoFolder folder = folders.get(position);

        Glide.with(context)
                .load(folder.getItems().get(0).getPath())
                .transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(Glide.with(context).load(R.drawable.video))
                .into(holder.imageView);

        holder.txtName.setText(folder.getName());
        holder.txtCount.setText(context.getString(R.string.folder_video_count, folder.getItems().size()));
        // A list mode "Fast Videos" folder that is the only folder has no size entry, so the size
        // stays empty for it.
        if (position < folderSizes.size()) {
            holder.txtSize.setText(Constant.formatFileSize(folderSizes.get(position)));
        } else {
            holder.txtSize.setText("");
        }

        holder.lnitemBg.setOnClickListener(view -> {
            if (onClickFolder != null) {
                onClickFolder.onClick(position);
                return;
            }
            // VideoDetailsActivity reads "chekc" as an index into the folder list with "Fast
            // Videos" removed, the same list this adapter shows.
            Intent intent = new Intent(context, VideoDetailsActivity.class);
            intent.putExtra("chekc", position);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public interface OnClickFolder {
        void onClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView txtName, txtCount, txtSize;
        public View lnitemBg;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imgFolder);
            txtName = view.findViewById(R.id.txtFolderName);
            txtCount = view.findViewById(R.id.txtFolderCount);
            txtSize = view.findViewById(R.id.txtFolderSize);
            lnitemBg = view.findViewById(R.id.lnFolderBg);
        }
    }
}
