package app.dialer;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.quabetec.myphoto.themedialer.R;
import com.quabetec.myphoto.themedialer.actvities.videoSelectionActivity;
import com.quabetec.myphoto.themedialer.util.DialerUtils;
import com.quabetec.myphoto.themedialer.util.PreferenceHelper;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.File;

import listener.DownloadListener;

/**
 * Shows a video theme. It plays a cached file if one exists, otherwise it downloads the video
 * first. onDownloadComplete saves the title as the applied theme and enables the caller theme.
 */
public class VideoThemeFragment extends Fragment implements DownloadListener {

    public String url;
    public String title;
    public UniversalVideoView videoView;
    public UniversalMediaController mediaController;
    public ProgressDialog progressDialog;
    public PreferenceHelper prefs;

    /**
     * Downloading the video
     */
    private void downloadVideo(Context context, String videoUrl, String title) {

        // Create a storage reference from the video URL

        StorageReference storageRef = FirebaseStorage.getInstance().k(videoUrl);

        Log.i("ApplyVideoTheme ", "File info <-->" + storageRef.f() + "<-->" + storageRef.i() + "<-->" + storageRef.j());


        // The file lands in the app's external files directory under the name from storageRef.i().
        // onCreateView only finds it again if that name equals title + ".mp4".
        final File localFile = new File(context.getExternalFilesDir(null) + File.separator + storageRef.i());

        Log.i("ApplyVideoTheme ", "File saved path <-->" + localFile.getAbsolutePath());

        // Both outcomes call hideProgress first, so the progress dialog closes whether the
        // download succeeds or fails.
        storageRef.getFile(localFile)
                .h(taskSnapshot -> {

                    onDownloadSuccess(localFile, taskSnapshot);

                }).f(exception -> {

            onDownloadFailure(exception);

        });


    }

    private static void onVideoCompleted(MediaPlayer mp) {
        Log.d("TAG", "onCompletion ");
    }

    /**
     * Successfully downloaded the video from the path
     */
    private void onDownloadSuccess(File localFile, FileDownloadTask.TaskSnapshot taskSnapshot) {

        hideProgress();

        Log.i("ApplyVideoTheme ", "File downloaded " + localFile.toString());
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(localFile.getAbsolutePath());
        videoView.requestFocus();

        videoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {

            }

            @Override
            public void b(MediaPlayer mp) {
            }

            @Override
            public void c(MediaPlayer mp) {

                // Looping is reread from key_loop_video each time this runs, so the switch in
                // SettingsFragment applies without recreating the fragment.
                videoView.setLooping(prefs.getBoolean(J1().getResources().getString(R.string.key_loop_video)));
            }

            @Override
            public void d(MediaPlayer mp) {
                Log.i("ApplyVideoTheme", "->OnBufferingEnd");
            }

            @Override
            public void e(MediaPlayer mp) {
                Log.i("ApplyVideoTheme", "->OnBufferingStart");
            }
        });
        videoView.P();
        videoView.setOnCompletionListener(VideoThemeFragment::onVideoCompleted);

    }

    /**
     * Video file downloading failed
     */
    private void onDownloadFailure(Exception exception) {

        hideProgress();

        Log.i("ApplyVideoTheme ", "File not downloaded " + exception.toString());
        Toast.makeText(z(), a0().getString(R.string.file_not_download_success), Toast.LENGTH_LONG).show();
    }

    private void goBack() {
        J1().onBackPressed();
    }

    private static void onPreviewCompleted(MediaPlayer mp) {
        Log.d("TAG", "onCompletion ");

    }

    @Override
    public void F0(Bundle savedInstanceState) {
        super.F0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_apply_video_theme, container, false);

        prefs = new PreferenceHelper(z());

        url = E().getString(DialerUtils.KEY_VIDEO_URL);
        title = E().getString(DialerUtils.KEY_VIDEO_TITLE);

        ((videoSelectionActivity) J1()).setDownloadListener(this);

        Log.i("ApplyVideoTheme", "->url" + url);
        Log.i("ApplyVideoTheme", "->title" + title);


        progressDialog = new ProgressDialog(z());
        videoView = rootView.findViewById(R.id.videoView);
        mediaController = rootView.findViewById(R.id.media_controller);

        // The cache path is built from the title. For example, title "Ocean" gives <external files
        // dir>/Ocean.mp4. A null title gives "null.mp4" through string concatenation.
        File checkVideo = new File(J1().getExternalFilesDir(null) + File.separator + title + ".mp4");

        // A cached file plays at once, with no download and no progress dialog.
        if (checkVideo.exists()) {
            videoView.setMediaController(mediaController);
            videoView.setVideoPath(checkVideo.getAbsolutePath());
            videoView.requestFocus();

            videoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
                @Override
                public void onScaleChange(boolean isFullscreen) {

                }

                @Override
                public void b(MediaPlayer mp) {
                }

                @Override
                public void c(MediaPlayer mp) {

                    videoView.setLooping(prefs.getBoolean(J1().getResources().getString(R.string.key_loop_video)));
                }

                @Override
                public void d(MediaPlayer mp) {
                    Log.i("ApplyVideoTheme", "->OnBufferingEnd");
                }

                @Override
                public void e(MediaPlayer mp) {
                    Log.i("ApplyVideoTheme", "->OnBufferingStart");
                }
            });
            videoView.P();
            videoView.setOnCompletionListener(VideoThemeFragment::onPreviewCompleted);

        } else {

            // Progress must be shown before downloading, because both download callbacks dismiss
            // it.
            showProgress();
            downloadVideo(J1(), url, title);

        }

        return rootView;
    }

    @Override
    public void O0() {
        super.O0();


    }

    @Override
    public void W0() {
        super.W0();

        Log.i("ApplyVideoTheme", "onPause ");

        // videoView stays null until onCreateView has assigned it, hence the null check.
        if ((videoView != null && videoView.a()))
            videoView.K();

    }

    @Override
    public void onDownloadComplete() {

        videoView.setVisibility(View.VISIBLE);

        // Both preferences are written before navigating away.
        prefs.putString2(DialerUtils.KEY_APPLIED_THEME, title);
        prefs.putBoolean2(DialerUtils.KEY_CALLER_THEME_ENABLED, true);

        Toast.makeText(z(), a0().getString(R.string.file_download_success), Toast.LENGTH_LONG).show();

        // Posting to the main looper runs goBack on the UI thread after 300 ms, whichever thread
        // called this method.
        new Handler(Looper.getMainLooper()).postDelayed(this::goBack, 300);
    }

    public void hideProgress() {

        // This assumes onCreateView has already created progressDialog.
        progressDialog.dismiss();
    }

    public void showProgress() {

        progressDialog.setTitle("");
        progressDialog.setMessage(a0().getString(R.string.txt_downloading));
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can dismiss the dialog, but the download keeps running and its callbacks still
        // fire.
        progressDialog.setCancelable(true);
    }
}
