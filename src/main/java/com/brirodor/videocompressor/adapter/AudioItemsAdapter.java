/*
 * Binds each MusicData to a row or grid cell showing the track's name, formatted duration and
 * size, and turns a tap into a VidoeDetailsModel for the caller's listener. The layout is chosen
 * by isList when holders are created. The size is read from disk on every bind.
 */
package com.brirodor.videocompressor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.listner.OnclickRecyclerViewAudio;
import com.brirodor.videocompressor.model.MusicData;
import com.brirodor.videocompressor.model.VidoeDetailsModel;
import com.brirodor.videocompressor.utils.Constant;

import java.io.File;
import java.util.List;

/**
 * Lists MusicData tracks as list rows or grid cells, each with the track's name, duration and
 * file size, and hands a VidoeDetailsModel of the tapped track to the click listener.
 */
public class AudioItemsAdapter extends RecyclerView.Adapter<AudioItemsAdapter.ViewHolder> {

    /**
     * Held by reference, so changes the caller makes to the list show up only after a notify call.
     */
    private List<MusicData> musicDatas;
    /**
     * true inflates item_audio_list and false inflates item_audio. It is fixed for the adapter's
     * lifetime.
     */
    private boolean isList;
    OnclickRecyclerViewAudio onclickRecyclerViewAudio;

    Context context;

    public AudioItemsAdapter(List<MusicData> myDataset, boolean isList, Context context, OnclickRecyclerViewAudio onclickRecyclerViewAudio) {
        this.musicDatas = myDataset;
        this.isList = isList;
        this.context = context;
        this.onclickRecyclerViewAudio = onclickRecyclerViewAudio;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        if (isList) {
            view = layoutInflater.inflate(R.layout.item_audio_list, parent, false);
        } else {
            view = layoutInflater.inflate(R.layout.item_audio, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {
        // Position i indexes the list directly, so the list must not shrink between notify calls.
        MusicData musicData = musicDatas.get(i);
        // The size is read from the file itself, since not every caller fills it in.
        long size = new File(musicData.track_data).length();

        holder.txtName.setText(musicData.track_displayName);
        holder.txtDuration.setText(Constant.formatDuration(musicData.track_duration));
        holder.txtSize.setText(Constant.formatFileSize(size));

        holder.lnitemBg.setOnClickListener(view -> {
            // The model carries the name, path, the size read during this bind and the duration,
            // so the listener gets the size as it was when the row was bound.
            VidoeDetailsModel vidoeDetailsModel = new VidoeDetailsModel(musicData.track_displayName, musicData.track_data, size, musicData.track_duration);
            onclickRecyclerViewAudio.onClick(vidoeDetailsModel);
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return musicDatas.size();
    }

    /**
     * Looks up the four views once per inflated layout; both row layouts must define these ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName, txtDuration, txtSize;
        public View lnitemBg;

        public ViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtAudioName);
            txtDuration = view.findViewById(R.id.txtAudioDuration);
            txtSize = view.findViewById(R.id.txtAudioSize);
            lnitemBg = view.findViewById(R.id.lnAudioBg);
        }
    }
}
