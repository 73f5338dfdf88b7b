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
import com.brirodor.videocompressor.utils.Constant;
import com.jiajunhui.xapp.medialoader.bean.PhotoFolder;

import java.util.List;

/**
 * Lists photo folders either as a grid or as a list, depending on the static MediaActivity.isList
 * flag. Each folder shows its name, its number of photos, their total size and its first photo as
 * the thumbnail. A tap hands the folder's position to the listener.
 */
public class ImageFolderAdapter extends RecyclerView.Adapter<ImageFolderAdapter.ViewHolder> {

    /**
     * Held by reference, in the same order as folderSizes, one total per folder.
     */
    private List<PhotoFolder> folders;
    private List<Long> folderSizes;
    OnClickFolder onClickFolder;

    Context context;

    public ImageFolderAdapter(List<PhotoFolder> myDataset, List<Long> folderSizes, Context context, OnClickFolder onClickFolder) {
        this.folders = myDataset;
        this.folderSizes = folderSizes;
        this.context = context;
        this.onClickFolder = onClickFolder;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_folder, parent, false);
        // isList is read only when a holder is created; the gallery builds a new fragment, and so
        // a new adapter, after a toggle.
        if (MediaActivity.isList) {
            view = layoutInflater.inflate(R.layout.item_folder_list, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        PhotoFolder folder = folders.get(position);

        Glide.with(context)
                .load(folder.getItems().get(0).getPath())
                .transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(Glide.with(context).load(R.drawable.video))
                .into(holder.imageView);

        holder.txtName.setText(folder.getName());
        holder.txtCount.setText(context.getString(R.string.folder_photo_count, folder.getItems().size()));
        holder.txtSize.setText(Constant.formatFileSize(folderSizes.get(position)));

        holder.lnitemBg.setOnClickListener(view -> onClickFolder.onClick(position));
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
