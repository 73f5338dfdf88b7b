package com.brirodor.videocompressor.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.interfaces.OnK4LVideoListener;
import com.brirodor.videocompressor.interfaces.OnTrimVideoListener;
import com.brirodor.videocompressor.utils.Constant;

/**
 * Shows a video above a start bar and an end bar over its duration. Positions are in
 * milliseconds. The view does not cut anything itself: the host reads getmStartPosition and
 * getmEndPosition after onSaveClicked and builds its own command from them.
 */
public class VideoTrimmerView extends FrameLayout {

    private VideoView mVideoView;
    private ImageView mPlayView;
    private SeekBar mStartBar, mEndBar;
    private TextView mTxtStart, mTxtEnd, mTxtInfo;

    private Uri mSrc;
    private int mDuration;
    /**
     * Longest selection allowed. Until setMaxDuration is called the whole video can be selected.
     */
    private int mMaxDuration = Integer.MAX_VALUE;
    private int mStartPosition, mEndPosition;

    private OnTrimVideoListener mOnTrimVideoListener;
    private OnK4LVideoListener mOnK4LVideoListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * While the preview plays, checks every 100 ms whether it reached the end of the selection, and
     * then pauses it back at the start.
     */
    private final Runnable mStopAtEnd = new Runnable() {
        @Override
        public void run() {
            if (!mVideoView.isPlaying()) return;
            if (mVideoView.getCurrentPosition() >= mEndPosition) {
                pausePreview();
                mVideoView.seekTo(mStartPosition);
            } else {
                mHandler.postDelayed(this, 100);
            }
        }
    };

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_video_trimmer, this, true);
        mVideoView = findViewById(R.id.trimmerVideoView);
        mPlayView = findViewById(R.id.imgTrimmerPlay);
        mStartBar = findViewById(R.id.seekBarTrimmerStart);
        mEndBar = findViewById(R.id.seekBarTrimmerEnd);
        mTxtStart = findViewById(R.id.txtTrimmerStart);
        mTxtEnd = findViewById(R.id.txtTrimmerEnd);
        mTxtInfo = findViewById(R.id.txtTrimmerInfo);

        mVideoView.setOnPreparedListener(mp -> {
            // The player's duration is used only when the metadata gave none.
            if (mDuration <= 0 && mp.getDuration() > 0) {
                setDuration(mp.getDuration());
            }
            mVideoView.seekTo(mStartPosition);
            if (mOnK4LVideoListener != null) {
                mOnK4LVideoListener.onVideoPrepared();
            }
        });
        mVideoView.setOnCompletionListener(mp -> pausePreview());
        findViewById(R.id.layoutTrimmerVideo).setOnClickListener(v -> {
            if (mVideoView.isPlaying()) {
                pausePreview();
            } else {
                playPreview();
            }
        });

        mStartBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onStartMoved(progress);
                if (fromUser) showFrame(mStartPosition);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mEndBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onEndMoved(progress);
                if (fromUser) showFrame(mEndPosition);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        updateTimes();
    }

    /**
     * Reads the duration from the file's metadata and selects the whole video, limited by the
     * maximum duration.
     */
    public void setVideoURI(Uri uri) {
        mSrc = uri;
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            // unreadable metadata: the duration comes from the video view once it is prepared
        }
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
        setDuration(duration);
        mVideoView.setVideoURI(uri);
    }

    /**
     * Limits the length of the selection. An unknown length (MediaPlayer reports -1) sets no limit.
     */
    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration > 0 ? maxDuration : Integer.MAX_VALUE;
        if (mEndPosition - mStartPosition > mMaxDuration) {
            mEndBar.setProgress(mStartPosition + mMaxDuration);
        }
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener onK4LVideoListener) {
        mOnK4LVideoListener = onK4LVideoListener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        mTxtInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Stops the preview and takes the selection from the bars, then reports the trim as started
     * and hands back the video the selection belongs to.
     */
    public void onSaveClicked() {
        pausePreview();
        mStartPosition = mStartBar.getProgress();
        mEndPosition = mEndBar.getProgress();
        if (mOnTrimVideoListener != null) {
            mOnTrimVideoListener.onTrimStarted();
            mOnTrimVideoListener.getResult(mSrc);
        }
    }

    public int getmStartPosition() {
        return mStartPosition;
    }

    public int getmEndPosition() {
        return mEndPosition;
    }

    private void setDuration(int duration) {
        mDuration = duration;
        // A bar reports its progress when its maximum changes, so the positions are set after.
        mStartBar.setMax(duration);
        mEndBar.setMax(duration);
        mStartPosition = 0;
        mEndPosition = Math.min(duration, mMaxDuration);
        mStartBar.setProgress(0);
        mEndBar.setProgress(mEndPosition);
        updateTimes();
    }

    /**
     * The start never passes the end. When the selection grows past the maximum duration, the end
     * follows the start.
     */
    private void onStartMoved(int progress) {
        if (progress > mEndPosition) {
            mStartBar.setProgress(mEndPosition);
            return;
        }
        mStartPosition = progress;
        if (mEndPosition - mStartPosition > mMaxDuration) {
            mEndBar.setProgress(mStartPosition + mMaxDuration);
        }
        updateTimes();
    }

    /**
     * The end never goes before the start. When the selection grows past the maximum duration, the
     * start follows the end.
     */
    private void onEndMoved(int progress) {
        if (progress < mStartPosition) {
            mEndBar.setProgress(mStartPosition);
            return;
        }
        mEndPosition = progress;
        if (mEndPosition - mStartPosition > mMaxDuration) {
            mStartBar.setProgress(mEndPosition - mMaxDuration);
        }
        updateTimes();
    }

    private void showFrame(int position) {
        pausePreview();
        mVideoView.seekTo(position);
    }

    private void playPreview() {
        int position = mVideoView.getCurrentPosition();
        if (position < mStartPosition || position >= mEndPosition) {
            mVideoView.seekTo(mStartPosition);
        }
        mVideoView.start();
        mPlayView.setVisibility(GONE);
        mHandler.post(mStopAtEnd);
    }

    private void pausePreview() {
        mHandler.removeCallbacks(mStopAtEnd);
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        mPlayView.setVisibility(VISIBLE);
    }

    private void updateTimes() {
        mTxtStart.setText(Constant.formatDuration(mStartPosition));
        mTxtEnd.setText(Constant.formatDuration(mEndPosition));
        mTxtInfo.setText(getContext().getString(R.string.trimmer_selection_info,
                Constant.formatDuration(mEndPosition - mStartPosition), Constant.formatDuration(mDuration)));
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mStopAtEnd);
        super.onDetachedFromWindow();
    }
}
