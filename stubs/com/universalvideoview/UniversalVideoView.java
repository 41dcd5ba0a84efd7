// Stand-in for the UniversalVideoView library class UniversalVideoView (not served here): the platform VideoView with a callback and looping.
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

    private MediaPlayer mediaPlayer;
    private VideoViewCallback videoViewCallback;
    private boolean looping;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // VideoView starts the player itself after this when start() came first.
        super.setOnPreparedListener(mp -> {
            mediaPlayer = mp;
            mp.setLooping(looping);
        });
        super.setOnInfoListener((mp, what, extra) -> {
            if (videoViewCallback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                videoViewCallback.onBufferingStart(mp);
            } else if (videoViewCallback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                videoViewCallback.onBufferingEnd(mp);
            }
            return false;
        });
    }

    /** The stand-in's controller shows no controls, so there is nothing to attach. */
    public void setMediaController(UniversalMediaController controller) {
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        videoViewCallback = callback;
    }

    /** Applied to the player when it is prepared, or at once if it already is. */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    @Override
    public void start() {
        super.start();
        if (videoViewCallback != null && mediaPlayer != null) {
            videoViewCallback.onStart(mediaPlayer);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (videoViewCallback != null && mediaPlayer != null) {
            videoViewCallback.onPause(mediaPlayer);
        }
    }

    public interface VideoViewCallback {

        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }
}
