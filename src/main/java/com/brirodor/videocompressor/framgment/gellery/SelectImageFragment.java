package com.brirodor.videocompressor.framgment.gellery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.activity.MediaActivity;
import com.brirodor.videocompressor.activity.PhotoCompressionActivity;
import com.brirodor.videocompressor.activity.PhotosgalleryActivity;
import com.brirodor.videocompressor.utils.Constant;
import com.jiajunhui.xapp.medialoader.MediaLoader;
import com.jiajunhui.xapp.medialoader.bean.PhotoFolder;
import com.jiajunhui.xapp.medialoader.bean.PhotoItem;
import com.jiajunhui.xapp.medialoader.bean.PhotoResult;
import com.jiajunhui.xapp.medialoader.callback.OnPhotoLoaderCallBack;

import java.io.File;
import java.util.List;

/**
 * Shows the photos of the folder whose position arrives under "key", counted in the folder list
 * with "Fast Photos" removed, as ImageFolderFragment shows it. A tap opens PhotoCompressionActivity
 * with the photo's "path".
 */
public class SelectImageFragment extends Fragment {

    private View view;
    private RecyclerView recyclerView;

    public SelectImageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_image, container, false);
        int key = getArguments().getInt("key");
        if (getActivity() != null) {
            // The host's toggle rebuilds the folder list, so it is hidden while photos are shown.
            // ImageFolderFragment shows it again.
            ((PhotosgalleryActivity) getActivity()).getImgGrid().setVisibility(View.GONE);
            MediaLoader.getLoader().loadPhotos(getActivity(), new OnPhotoLoaderCallBack() {
                @Override
                public void onResult(PhotoResult result) {
                    // The fragment may have been detached while loading
                    if (getContext() == null) {
                        return;
                    }
                    List<PhotoFolder> folders = result.getFolders();
                    // Same removal as ImageFolderFragment, so "key" points at the folder that was
                    // tapped there.
                    for (int i = 0; i < folders.size(); i++) {
                        if (folders.get(i).getName().equals("Fast Photos")) {
                            folders.remove(folders.get(i));
                        }
                    }
                    setRecyclerView(folders.get(key).getItems());
                }
            });
        }
        return view;
    }

    private void setRecyclerView(List<PhotoItem> photos) {
        recyclerView = view.findViewById(R.id.recyclerView);
        // List mode shows one column and grid mode shows three, as in the folder list.
        if (MediaActivity.isList) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new SelectPhotoAdapter(photos, getContext()));
    }

    /**
     * Binds each photo to an item_video cell (item_video_list in list mode) with its size and file
     * name, and opens PhotoCompressionActivity for it on tap.
     */
    static class SelectPhotoAdapter extends RecyclerView.Adapter<SelectPhotoAdapter.ViewHolder> {

        private List<PhotoItem> photos;
        Context context;

        SelectPhotoAdapter(List<PhotoItem> photos, Context context) {
            this.photos = photos;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.item_video, parent, false);
            if (MediaActivity.isList) {
                view = layoutInflater.inflate(R.layout.item_video_list, parent, false);
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            String path = photos.get(position).getPath();
            Glide.with(context)
                    .load(path)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .thumbnail(Glide.with(context).load(R.drawable.video))
                    .into(holder.imageView);
            holder.txtSize.setText(Constant.formatFileSize(photos.get(position).getSize()));
            // The view named for video duration shows the photo's file name here.
            holder.txtName.setText(new File(path).getName());

            holder.lnitemBg.setOnClickListener(v -> {
                Intent intent = new Intent(context, PhotoCompressionActivity.class);
                intent.putExtra("path", path);
                context.startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView txtSize, txtName;
            View lnitemBg;

            ViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imgVideoDetails);
                txtSize = view.findViewById(R.id.txtSize);
                txtName = view.findViewById(R.id.txtVideoDuration);
                lnitemBg = view.findViewById(R.id.lnitemBg);
            }
        }
    }
}
