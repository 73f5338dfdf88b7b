/*
 * Shows the device's photo folders in a grid or list, with each folder's total size. In
 * onCreateView the layout is inflated, the host activity's image-grid control is shown and a photo
 * load is started. Its callback sums item sizes per folder on a background executor, then
 * setRecyclerView runs on the UI thread. That method drops "Fast Photos" folders to match the size
 * list and builds the adapter. A tap opens SelectImageFragment for the chosen position.
 */
package com.brirodor.videocompressor.framgment.gellery;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.activity.MediaActivity;
import com.brirodor.videocompressor.activity.PhotosgalleryActivity;
import com.brirodor.videocompressor.adapter.ImageFolderAdapter;
import com.brirodor.videocompressor.utils.Constant;
import com.jiajunhui.xapp.medialoader.MediaLoader;
import com.jiajunhui.xapp.medialoader.bean.PhotoFolder;
import com.jiajunhui.xapp.medialoader.bean.PhotoItem;
import com.jiajunhui.xapp.medialoader.bean.PhotoResult;
import com.jiajunhui.xapp.medialoader.callback.OnPhotoLoaderCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFolderFragment extends Fragment {


    private View view;

    public ImageFolderFragment() {
        // Required empty public constructor
    }

    private ImageFolderAdapter mAdapter;

    private RecyclerView recyclerView;
    /**
     * Running byte total for the folder being summed. It is reset to zero after each folder.
     */
    long size;
    /**
     * Folder totals in folder order, with "Fast Photos" folders skipped, passed to the adapter
     * beside the folder list.
     */
    List<Long> folderSize = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override




    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Kept in a field because setRecyclerView looks up the RecyclerView from it once the
        // results arrive.
        view = inflater.inflate(R.layout.fragment_image_folder, container, false);
        // The cast below needs the host to be a PhotosgalleryActivity; any other host throws
        // ClassCastException.
        if (getActivity() != null) {

            ((PhotosgalleryActivity) getActivity()).getImgGrid().setVisibility(View.VISIBLE);
            MediaLoader.getLoader().loadPhotos(getActivity(), new OnPhotoLoaderCallBack() {
                @Override
                public void onResult(PhotoResult result) {
                    // The size summing runs off the main thread. Only the adapter setup is posted
                    // back to the UI thread. The executor's thread ends once this task is done.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                        // A new list for each result, so a reload does not append to the sizes of
                        // an earlier one, which an adapter may still read.
                        folderSize = new ArrayList<>();
                        List<PhotoFolder> folders = result.getFolders();
                        for (int i = 0; i < folders.size(); i++) {

                            List<PhotoItem> items = folders.get(i).getItems();

                            Log.d("qqw size",""+items.size());
                            for (int j=0; j<items.size(); j++) {
                                // For example, items of 100 and 250 bytes leave size at 350 for
                                // this folder.
                                size = size + items.get(j).getSize();
                                Log.d("qqw individual",""+items.get(j).getSize());
                            }
                            // Skipping this folder here matches its removal in setRecyclerView, so
                            // positions in the two lists refer to the same folders.
                            if (!folders.get(i).getName().equals("Fast Photos")) {
                                folderSize.add(size);
                            }
                            Log.d("qqw images",""+Constant.formatFileSize(size));
                            // Without this reset, each folder's total would include every earlier
                            // folder's sizes.
                            size=0;
                        }

                        // The fragment may have been detached while loading
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The full folder list goes in; the "Fast Photos" entries are
                                // removed inside setRecyclerView.
                                setRecyclerView(result.getFolders(),folderSize);
                            }
                        });


                    });
                    executor.shutdown();

                }
            });
        }
        return view;


    }

    /**
     * Filters the folder list in place, then builds the adapter and the layout manager. It must
     * run on the UI thread after onCreateView has set the view field.
     */
    final void setRecyclerView(List<PhotoFolder> list,List<Long> sizeList) {

        // Removes from the list the loader returned, mirroring the filter used when the size list
        // was built.
        for (int i=0;i<list.size();i++) {
            if (list.get(i).getName().equals("Fast Photos")) {
                list.remove(list.get(i));
            }

        }
        recyclerView = view.findViewById(R.id.recyclerView);
        // A tap replaces the framLayout container with SelectImageFragment and passes the tapped
        // position under "key". That position is an index into the filtered list.
        mAdapter = new ImageFolderAdapter(list,sizeList, getContext(), position -> {

            Bundle bundle = new Bundle();
            bundle.putInt("key", position);
            SelectImageFragment selectImageFragment = new SelectImageFragment();
            selectImageFragment.setArguments(bundle);
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.framLayout, selectImageFragment)
                    .commit();
        });

        // The static flag picks one column for list mode, otherwise a three-column grid.
        if (MediaActivity.isList) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        }


        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);


    }


}
