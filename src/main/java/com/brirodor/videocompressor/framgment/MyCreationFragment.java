/*
 * Lists the files the app has saved under its "Fast Video Compressor" folders in one RecyclerView,
 * with a slide-in side menu of five filters: all, photos, music, videos and documents. When the
 * view is created, the menu views are wired and the combined "All" list is built. Each filter
 * click resets the icons, hides the menu, rescans its folder and swaps in a new adapter and layout
 * manager. Every loader derives the storage root from the app's external files path, and on API 30
 * and up it reads the matching public directory instead of that root. MyApp receives the menu-open
 * flag and a hideSlider callback.
 */
package com.brirodor.videocompressor.framgment;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.activity.AudioPlayerActivity;
import com.brirodor.videocompressor.activity.MediaActivity;
import com.brirodor.videocompressor.activity.VideoPlayerActivity;
import com.brirodor.videocompressor.activity.ViewImageActivity;
import com.brirodor.videocompressor.adapter.AudioItemsAdapter;
import com.brirodor.videocompressor.adapter.PdfReaderAdapter;
import com.brirodor.videocompressor.adapter.PhotosItemsAdapter;
import com.brirodor.videocompressor.adapter.VideoItemsAdapter;
import com.brirodor.videocompressor.listner.OnclickRecyclerViewAudio;
import com.brirodor.videocompressor.listner.OnclickRecylcerViewImages;
import com.brirodor.videocompressor.model.MusicData;
import com.brirodor.videocompressor.model.VideoPlayerModel;
import com.brirodor.videocompressor.model.VidoeDetailsModel;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.Constant;
import com.brirodor.videocompressor.utils.MyApp;
import com.jiajunhui.xapp.medialoader.bean.PhotoItem;
import com.jiajunhui.xapp.medialoader.bean.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class MyCreationFragment extends Fragment {

    private RecyclerView recyclerView;
    private AudioItemsAdapter audioItemsAdapter;

    private VideoItemsAdapter videoItemsAdapter;
    /**
     * Video entries rebuilt by loadallVideosFiles on each Video click, then reversed in place by
     * getVideoFIles.
     */
    private ArrayList<VideoItem> mEditorVidoeDatas;
    /**
     * Every entry of the documents folder, with no extension filter and no recursion into
     * subfolders.
     */
    private ArrayList<File> mPDF_Files;
    /**
     * kept is the storage root cut from the external files path, for example
     * "/storage/emulated/0/Android/data/pkg/files" gives "/storage/emulated/0".
     */
    private String mBaseFolderPath, kept;
    private List<PhotoItem> mPhotoData;
    private ImageView imgVideo, imgPhoto, imgAll, imgMusic, imgArrow, imgDocs;
    private View dim;
    private FrameLayout lnHide;
    private View lnSideMenu;
    /**
     * Created on the thread that runs onCreateView, so the delayed menu runnables run on that
     * thread's looper.
     */
    private Handler handler;
    private View view;
    private ArrayList<MusicData> mEditorMusicDatas;
    /**
     * Files of every supported kind gathered by Search_Dir for the "All" list; reset at the start
     * of getRecyclerViewData so repeated All clicks do not duplicate entries.
     */
    private ArrayList<File> pdfList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        // Must be assigned before getSliderViews and getRecyclerViewData, which both look up their
        // views through this field.
        this.view = inflater.inflate(R.layout.fragment_my_creation, container, false);
        // Wires the menu first; getRecyclerViewData then fills the shared recyclerView with the
        // "All" list as the initial content.
        getSliderViews();
        getRecyclerViewData();
        // Registers hideSlider with the application object so code outside this fragment can close
        // the menu; skipped when the fragment is detached.
        if (getContext() != null) {
            ((MyApp) getContext().getApplicationContext()).setOnClickCreation(this::hideSlider);
        }
        // Loads a small ad into the framlayoutAds container of this layout.
        AdmobInterstitialClass.refreshAdSmall(getContext(), view.findViewById(R.id.framlayoutAds));
        return view;
    }

    private void getSliderViews() {
        // The menu starts open, so the app-wide flag is set to true before any view is looked up.
        if (getContext() != null)
            ((MyApp) getContext().getApplicationContext()).setCreationView(true);
        imgAll = view.findViewById(R.id.imgAll);
        imgVideo = view.findViewById(R.id.imgVideo);
        imgMusic = view.findViewById(R.id.imgMusic);
        imgDocs = view.findViewById(R.id.imgDocs);
        imgPhoto = view.findViewById(R.id.imgPhoto);
        imgArrow = view.findViewById(R.id.imgArrow);
        lnSideMenu = view.findViewById(R.id.topLayout);
        dim = view.findViewById(R.id.dim);
        lnHide = view.findViewById(R.id.lnHide);
        handler = new Handler();
        // Tapping the dim overlay behind the open menu closes it.
        dim.setOnClickListener(view -> {
            dimOnclick();
        });
        // The lnHide tab toggles the menu, choosing the action from lnSideMenu's current
        // visibility.
        view.findViewById(R.id.lnHide).setOnClickListener(view -> {
            if (lnSideMenu.getVisibility() == View.VISIBLE) {
                hideSlider();
            } else {
                showSlider();
            }
        });
        listners();
    }

    private void listners() {
        // Each filter first calls defaultValues, which restores all five unselected icons and
        // closes the menu, then marks its own icon and loads its list.
        imgPhoto.setOnClickListener(view -> {
            defaultValues();
            imgPhoto.setImageResource(R.drawable.ic_selected_photo);
            getPhotoSFiles();
        });
        imgMusic.setOnClickListener(view -> {
            defaultValues();
            // Must run before getMediaFIles, which reverses and displays mEditorMusicDatas as this
            // call leaves it.
            loadallAudiosFiles();
            imgMusic.setImageResource(R.drawable.ic_selected_music);
            getMediaFIles();
        });
        imgAll.setOnClickListener(view -> {
            defaultValues();
            imgAll.setImageResource(R.drawable.ic_selected_all);
            getRecyclerViewData();

        });
        imgVideo.setOnClickListener(view -> {
            defaultValues();
            // Must run before getVideoFIles, which reverses and displays mEditorVidoeDatas as this
            // call leaves it.
            loadallVideosFiles();
            imgVideo.setImageResource(R.drawable.ic_selected_video);
            getVideoFIles();
        });
        imgDocs.setOnClickListener(view -> {
            defaultValues();
            imgDocs.setImageResource(R.drawable.ic_selected_docs);
            getPDfFilesFiles();
        });
    }

    private void defaultValues() {
        imgPhoto.setImageResource(R.drawable.ic_photo);
        imgAll.setImageResource(R.drawable.ic_all);
        imgVideo.setImageResource(R.drawable.ic_video);
        imgMusic.setImageResource(R.drawable.ic_music_creation);
        imgDocs.setImageResource(R.drawable.ic_docs);
        hideSlider();
    }

    public void dimOnclick() {
        hideSlider();
    }

    /**
     * Closes the menu; after 500 ms, the same length as the slide animation, the lnHide tab slides
     * back in and the app-wide flag is cleared.
     */
    public void hideSlider() {
        imgArrow.setRotation(0);
        slideUp(lnSideMenu);
        lnSideMenu.setVisibility(View.GONE);
        dim.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideDown(lnHide);
                lnHide.setVisibility(View.VISIBLE);
                if (getContext() != null)
                    ((MyApp) getContext().getApplicationContext()).setCreationView(false);
            }
        }, 500);
    }

    /**
     * Opens the menu and the dim overlay at once and hides the tab while the menu slides in; after
     * 500 ms the flag is set and the tab reappears.
     */
    public void showSlider() {
        imgArrow.setRotation(180);
        slideDown(lnSideMenu);
        lnHide.setVisibility(View.INVISIBLE);
        dim.setVisibility(View.VISIBLE);
        lnSideMenu.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null)
                    ((MyApp) getContext().getApplicationContext()).setCreationView(true);
                slideDown(lnHide);
                lnHide.setVisibility(View.VISIBLE);
            }
        }, 500);

    }


    /**
     * Slides the view in from the left: a view 300 px wide starts 300 px left of its layout
     * position and ends on it.
     */
    public void slideDown(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                -view.getWidth(), // fromXDelta
                0, // toXDelta
                0, // fromYDelta
                0); // toYDelta
        animate.setDuration(500);
        // With fill-after off the view returns to its layout position when the animation ends;
        // callers set visibility themselves.
        animate.setFillAfter(false);
        view.startAnimation(animate);
    }

    // slide the view from its current position out to the left
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(
                0, // fromXDelta
                -view.getWidth(), // toXDelta
                0, // fromYDelta
                0); // toYDelta
        animate.setDuration(500);
        animate.setFillAfter(false);
        view.startAnimation(animate);

    }

    /**
     * Shows the music list in a one-column grid and opens AudioPlayerActivity with the tapped
     * item's path under the "path" extra.
     */
    private void getMediaFIles() {
        recyclerView = view.findViewById(R.id.recyclerView);
        // Reverses the order in which listFiles returned the entries; listFiles guarantees no
        // particular order.
        Collections.reverse(mEditorMusicDatas); // reverse items

        audioItemsAdapter = new AudioItemsAdapter(mEditorMusicDatas, true, getContext(), new OnclickRecyclerViewAudio() {
            @Override
            public void onClick(VidoeDetailsModel model) {
                Intent audioIntent = new Intent(getContext(), AudioPlayerActivity.class);
                audioIntent.putExtra("path", new VideoPlayerModel("", model.getPath(), 1));
                startActivity(audioIntent);
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(audioItemsAdapter);
    }

    /**
     * Rebuilds mEditorMusicDatas from the music folder, creating the folder if absent; any
     * exception is swallowed and the list stays as far as it got.
     */
    private void loadallAudiosFiles() {
        try {

            mBaseFolderPath = getContext().getExternalFilesDir(null).getAbsolutePath();
            // indexOf returns -1 when the path has no "/Android" part, and substring then throws,
            // which the catch below absorbs.
            int end = mBaseFolderPath.indexOf("/Android");
            kept = mBaseFolderPath.substring(0, end);

            File createDirectory;
            // Build.VERSION_CODES.R is API 30; from there the folder sits under the public Music
            // directory, otherwise directly under the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                createDirectory = new File(kept + File.separator + Environment.DIRECTORY_MUSIC + File.separator + "Fast Video Compressor/Fast Audios");
            } else {
                createDirectory = new File(kept, "Fast Video Compressor/Fast Audios");
            }
            if (!createDirectory.exists()) {
                createDirectory.mkdirs();
            }
            File[] listOfFiles = createDirectory.listFiles();
            mEditorMusicDatas = new ArrayList<>();
            // listFiles returns null when the path is not a readable directory; both null and
            // empty leave the list empty.
            if (listOfFiles == null || listOfFiles.length == 0) {

            } else {

                for (File content : listOfFiles) {
                    String filePath = content.toString();
                    System.out.println(filePath);
                    MusicData musicData = new MusicData();
                    musicData.setTrack_data(filePath);
                    // The duration is in milliseconds, or 0 when the file cannot be read.
                    musicData.setTrack_duration(getDuration(filePath));
                    musicData.setTrack_displayName(getFileName(filePath));
                    mEditorMusicDatas.add(musicData);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the duration metadata; any failure, including a missing key that makes parseInt
     * receive null, yields 0.
     */
    private int getDuration(String path) {
        try {
            Uri uri = Uri.parse(path);
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            try {
                metaRetriever.setDataSource(getContext(), uri);
                return Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                // Released in finally so the retriever is freed on both the success and the
                // failure path.
                metaRetriever.release();
            }
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Returns the text after the last "/": "/a/b/clip.mp4" gives "clip.mp4", and a path without
     * "/" is returned whole because lastIndexOf gives -1.
     */
    private String getFileName(String path) {
        String fileName = path;

        // Parse the filename from filePath
        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        return fileName;
    }


    /**
     * Shows the video list in a one-column grid; a tap opens VideoPlayerActivity with display name
     * and path under the "path_palyer" extra.
     */
    private void getVideoFIles() {

        recyclerView = view.findViewById(R.id.recyclerView);
        // Sets the static list flag on MediaActivity before the adapter is built.
        MediaActivity.isList = true;
        Collections.reverse(mEditorVidoeDatas); // reverse items
        videoItemsAdapter = new VideoItemsAdapter(mEditorVidoeDatas, getContext(), new OnclickRecyclerViewAudio() {
            @Override
            public void onClick(VidoeDetailsModel model) {
                Intent videoIntent = new Intent(getContext(), VideoPlayerActivity.class);
                videoIntent.putExtra("path_palyer", new VideoPlayerModel(model.getDisplayName(), model.getPath(), 1));
                startActivity(videoIntent);
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(videoItemsAdapter);

    }

    /**
     * Rebuilds mEditorVidoeDatas from the videos folder, creating it if absent; each entry gets
     * path, duration, name and byte size.
     */
    private void loadallVideosFiles() {
        try {

            mBaseFolderPath = getContext().getExternalFilesDir(null).getAbsolutePath();
            int end = mBaseFolderPath.indexOf("/Android");
            kept = mBaseFolderPath.substring(0, end);

            File createDirectory;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                createDirectory = new File(kept + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "Fast Video Compressor/Fast Videos");
            } else {
                createDirectory = new File(kept, "Fast Video Compressor/Fast Videos");
            }
            if (!createDirectory.exists()) {
                createDirectory.mkdirs();
            }
            File[] listOfFiles = createDirectory.listFiles();
            mEditorVidoeDatas = new ArrayList<>();
            // run() reads the metadata and fills the list on the calling thread, so the list is
            // complete before getVideoFIles reverses and shows it.
            new Thread(() -> {
                if (listOfFiles == null || listOfFiles.length == 0) {

                } else {

                    for (File content : listOfFiles) {
                        String filePath = content.toString();
                        System.out.println(filePath);
                        VideoItem editorVideoData = new VideoItem();
                        editorVideoData.setPath(filePath);
                        editorVideoData.setDuration(getDuration(filePath));
                        editorVideoData.setDisplayName(getFileName(filePath));
                        // File.length() gives the size in bytes, or 0 if the file has vanished
                        // since the listing.
                        editorVideoData.setSize(new File(filePath).length());
                        mEditorVidoeDatas.add(editorVideoData);
                    }
                }
            }).run();
        } catch (Exception e) {
        }
    }


    /**
     * The photo list must exist before loadallPhotosFiles, which only adds to it.
     */
    private void getPhotoSFiles() {

        mPhotoData = new ArrayList<>();
        loadallPhotosFiles();

        recyclerView = view.findViewById(R.id.recyclerView);
        MediaActivity.isList = true;
        Collections.reverse(mPhotoData); // reverse items
        PhotosItemsAdapter photosItemsAdapter = new PhotosItemsAdapter(mPhotoData, getContext());
        // Photos use a three-column grid, while the other filters use one column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(photosItemsAdapter);

    }

    /**
     * Fills mPhotoData from the photos folder; when the context is gone, mBaseFolderPath keeps the
     * value from an earlier load.
     */
    private void loadallPhotosFiles() {
        try {

            if (getContext() != null)
                mBaseFolderPath = getContext().getExternalFilesDir(null).getAbsolutePath();
            int end = mBaseFolderPath.indexOf("/Android");
            kept = mBaseFolderPath.substring(0, end);

            File createDirectory;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                createDirectory = new File(kept + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Fast Video Compressor/Fast Photos");
            } else {
                createDirectory = new File(kept, "Fast Video Compressor/Fast Photos");
            }
            if (!createDirectory.exists()) {
                createDirectory.mkdirs();
            }
            File[] listOfFiles = createDirectory.listFiles();
            mEditorVidoeDatas = new ArrayList<>();
            if (listOfFiles == null || listOfFiles.length == 0) {

            } else {

                for (File content : listOfFiles) {
                    String filePath = content.toString();
                    System.out.println(filePath);
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.setPath(filePath);
                    photoItem.setDisplayName(getFileName(filePath));
                    photoItem.setSize(new File(filePath).length());
                    mPhotoData.add(photoItem);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the documents folder contents sorted oldest first by last-modified time and opens a
     * tapped file through Constant.actionviewFIle.
     */
    private void getPDfFilesFiles() {

        loadallPDFFiles();

        recyclerView = view.findViewById(R.id.recyclerView);
        MediaActivity.isList = true;
        // Copies the list into an array because the adapter takes File[] and Arrays.sort needs an
        // array.
        File[] files = new File[mPDF_Files.size()];
        files = mPDF_Files.toArray(files);
        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
        PdfReaderAdapter pdfReaderAdapter = new PdfReaderAdapter(files, getContext(), new OnclickRecylcerViewImages() {
            @Override
            public void onclick(String path) {
                new Constant().actionviewFIle(getContext(), new File(path));
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(pdfReaderAdapter);

    }

    private void loadallPDFFiles() {
        try {
            // Created before any call that can throw, so a failure still leaves an empty list for
            // getPDfFilesFiles to show.
            mPDF_Files = new ArrayList<>();
            mBaseFolderPath = getContext().getExternalFilesDir(null).getAbsolutePath();
            int end = mBaseFolderPath.indexOf("/Android");
            kept = mBaseFolderPath.substring(0, end);

            File createDirectory;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                createDirectory = new File(kept + File.separator + Environment.DIRECTORY_DOCUMENTS + File.separator + "Fast Video Compressor/Fast PDF Files");
            } else {
                createDirectory = new File(kept, "Fast Video Compressor/Fast PDF Files");
            }
            if (!createDirectory.exists()) {
                createDirectory.mkdirs();
            }
            File[] listOfFiles = createDirectory.listFiles();
            mEditorVidoeDatas = new ArrayList<>();
            if (listOfFiles == null || listOfFiles.length == 0) {

            } else {

                for (File content : listOfFiles) {
                    mPDF_Files.add(content);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the "All" list: every supported file found recursively in the app folders, newest
     * first, shown in a linear list.
     */
    private void getRecyclerViewData() {

        pdfList = new ArrayList<>();
        RecyclerView recyclerView;
        recyclerView = view.findViewById(R.id.recyclerView);

        // Not wrapped in try, unlike the loaders, so a failure here propagates to onCreateView or
        // the All click.
        mBaseFolderPath = getContext().getExternalFilesDir(null).getAbsolutePath();
        int end = mBaseFolderPath.indexOf("/Android");
        kept = mBaseFolderPath.substring(0, end);
        // From API 30 the app keeps one "Fast Video Compressor" folder in each of four public
        // directories and all four are scanned; earlier versions use a single folder at the
        // storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File createDirectoryPhoto;
            createDirectoryPhoto = new File(kept + File.separator + Environment.DIRECTORY_PICTURES, "Fast Video Compressor");
            if (!createDirectoryPhoto.exists()) {
                // mkdir creates only the last path segment, so it does nothing if the public
                // parent directory is missing.
                createDirectoryPhoto.mkdir();
            }
            Search_Dir(createDirectoryPhoto);
            File createDirectoryVideo = new File(kept + File.separator + Environment.DIRECTORY_MOVIES, "Fast Video Compressor");
            if (!createDirectoryVideo.exists()) {
                createDirectoryVideo.mkdir();
            }
            Search_Dir(createDirectoryVideo);
            File createDirectoryMusic = new File(kept + File.separator + Environment.DIRECTORY_MUSIC, "Fast Video Compressor");
            if (!createDirectoryMusic.exists()) {
                createDirectoryMusic.mkdir();
            }
            Search_Dir(createDirectoryMusic);
            File createDirectoryPDF = new File(kept + File.separator + Environment.DIRECTORY_DOCUMENTS, "Fast Video Compressor");
            if (!createDirectoryPDF.exists()) {
                createDirectoryPDF.mkdir();
            }
            Search_Dir(createDirectoryPDF);

        } else {
            File createDirectory = new File(kept, "Fast Video Compressor");
            if (!createDirectory.exists()) {
                createDirectory.mkdir();
            }
            Search_Dir(createDirectory);
        }


        File[] files = new File[pdfList.size()];
        files = pdfList.toArray(files);
        // LASTMODIFIED_REVERSE puts the most recently modified file first.
        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        PdfReaderAdapter pdfReaderAdapter = new PdfReaderAdapter(files, getContext(), new OnclickRecylcerViewImages() {
            @Override
            public void onclick(String path) {
                // Checks run audio, then video, then image; anything else, such as a PDF, goes to
                // Constant.actionviewFIle.
                if (Constant.isAudioFile(path)) {
                    Intent audioIntent = new Intent(getContext(), AudioPlayerActivity.class);
                    audioIntent.putExtra("path", new VideoPlayerModel("", path, 1));
                    startActivity(audioIntent);
                } else if (Constant.isVideoFile(path)) {
                    Intent videoIntent = new Intent(getContext(), VideoPlayerActivity.class);
                    videoIntent.putExtra("path_palyer", new VideoPlayerModel("", path, 1));
                    startActivity(videoIntent);
                } else if (Constant.isImageFile(path)) {
                    Intent intent = new Intent(getContext(), ViewImageActivity.class);
                    intent.putExtra("imageFile", path);
                    startActivity(intent);
                } else {
                    new Constant().actionviewFIle(getContext(), new File(path));
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(pdfReaderAdapter);

    }


    /**
     * Recursively collects the PDF, audio, image and video files below a directory into pdfList.
     *
     * @param dirs Directory path
     */
    public void Search_Dir(File dirs) {
        File[] searchFile = dirs.listFiles();
        // listFiles returns null for an unreadable directory, which is then skipped.
        if (searchFile != null) {
            for (File fileNames : searchFile) {
                if (fileNames.isDirectory()) {
                    // Recurses into each subfolder, so nested files are included; matching files
                    // are appended in listing order.
                    Search_Dir(fileNames);
                } else if (fileNames.getName().endsWith(".pdf") || Constant.isAudioFile(fileNames.getAbsolutePath()) || Constant.isImageFile(fileNames.getAbsolutePath()) || Constant.isVideoFile(fileNames.getAbsolutePath())) {
                    pdfList.add(fileNames);
                }
            }
        }
    }
}
