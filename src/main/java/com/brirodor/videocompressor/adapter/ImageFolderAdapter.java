package com.brirodor.videocompressor.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.utils.Constant;
import com.jiajunhui.xapp.medialoader.bean.PhotoFolder;

import java.util.List;

/**
 * Lists photo folders either as a grid or as a list, depending on the static MediaActivity.isList
 * flag. Each folder shows its name, its number of photos, their total size and its first photo as
 * the thumbnail. A tap hands the folder's position to the listener.
 */
public class ImageFolderAdapter extends RecyclerView.Adapter<FolderAdapters.ViewHolder> {

    /**
     * Held by reference, in the same order as folderSizes, one total per folder.
     */
    private List<PhotoFolder> folders;
    private List<Long> folderSizes;
    FolderAdapters.OnClickFolder onClickFolder;

    Context context;

    public ImageFolderAdapter(List<PhotoFolder> myDataset, List<Long> folderSizes, Context context, FolderAdapters.OnClickFolder onClickFolder) {
        this.folders = myDataset;
        this.folderSizes = folderSizes;
        this.context = context;
        this.onClickFolder = onClickFolder;
    }

    /**
     * The gallery builds a new fragment, and so a new adapter, after a list/grid toggle.
     */
    @Override
    public FolderAdapters.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return FolderAdapters.createHolder(parent);
    }

    @Override
    public void onBindViewHolder(FolderAdapters.ViewHolder holder, final int position) {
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
}
