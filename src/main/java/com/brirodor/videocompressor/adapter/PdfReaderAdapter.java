/*
 * A RecyclerView adapter over a fixed File array: onCreateViewHolder inflates an item_pdf row,
 * onBindViewHolder fills it from files[position] and wires its tap, and getItemCount reports the
 * array length. The array and the listener are kept as passed in, so the rows change only when a
 * new adapter is set. The Constant mime checks on each path decide which picture the row shows.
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
import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.listner.OnclickRecylcerViewImages;
import com.brirodor.videocompressor.utils.Constant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lists files, PDFs in the reader and any saved output on the files page, with each file's name,
 * size and last-modified date, and hands the tapped file's absolute path to the listener.
 */
public class PdfReaderAdapter extends RecyclerView.Adapter<PdfReaderAdapter.ViewHolder> {

    /**
     * Shown in the order given; only the files page sorts the array first.
     */
    private File[] files;
    OnclickRecylcerViewImages onclickRecylcerViewImages;

    Context context;

    public PdfReaderAdapter(File[] files, Context context, OnclickRecylcerViewImages onclickRecylcerViewImages) {
        this.files = files;
        this.context = context;
        this.onclickRecylcerViewImages = onclickRecylcerViewImages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdf, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Position runs from 0 to files.length - 1 because getItemCount returns the array length.
        File file = files[position];
        String path = file.getAbsolutePath();

        // Images and videos show a thumbnail of their own; audio and documents show an icon.
        if (Constant.isImageFile(path) || Constant.isVideoFile(path)) {
            // The video drawable is shown as a thumbnail request until the file's own image has
            // loaded.
            Glide.with(context)
                    .load(path)
                    .thumbnail(Glide.with(context).load(R.drawable.video))
                    .into(holder.imageView);
        } else if (Constant.isAudioFile(path)) {
            // Holders are reused, so clearing cancels any Glide load left from the row this holder
            // showed before; otherwise a late thumbnail could replace the icon.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ic_music_creation);
        } else {
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ic_docs);
        }

        holder.txtName.setText(file.getName());
        holder.txtSize.setText(Constant.formatFileSize(file.length()));
        // Locale.US keeps month names in English; the time is shown in the device's time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US);
        holder.txtDate.setText(dateFormat.format(new Date(file.lastModified())));

        // The path is captured for this row, so a tap reports the file that is bound now; the
        // listener must not be null.
        holder.lnitemBg.setOnClickListener(view -> onclickRecylcerViewImages.onclick(path));
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView txtName, txtSize, txtDate;
        public View lnitemBg;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imgFile);
            txtName = view.findViewById(R.id.txtFileName);
            txtSize = view.findViewById(R.id.txtFileSize);
            txtDate = view.findViewById(R.id.txtFileDate);
            lnitemBg = view.findViewById(R.id.lnFileBg);
        }
    }
}
