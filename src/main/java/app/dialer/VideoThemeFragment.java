/*
 * Previews a video theme and applies it when the host activity reports completion. onCreateView
 * reads the URL and title from the arguments and either plays a cached copy from the app's
 * external files directory or downloads the video from Firebase Storage behind a progress dialog,
 * then plays the downloaded file. Each time playback starts, looping follows the stored loop-video
 * preference. The fragment registers as the videoSelectionActivity's download listener;
 * onDownloadComplete stores the title as the applied theme, enables the caller theme, and goes
 * back 300 ms later.
 */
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

public class VideoThemeFragment extends Fragment implements DownloadListener {

    /**
     * Both are read from the arguments in onCreateView; title also names the cached file and is
     * the value saved as the applied theme.
     */
    public String url;
    public String title;
    public UniversalVideoView videoView;
    public UniversalMediaController mediaController;
    /**
     * Created in onCreateView before any download starts, so the hideProgress calls in the
     * download callbacks always have a dialog to dismiss.
     */
    public ProgressDialog progressDialog;
    public PreferenceHelper prefs;

    /**
     * Downloading the video
     */
    private void downloadVideo(Context context, String videoUrl, String title) {

        // Create a storage reference from the video URL

        StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(videoUrl);

        Log.i("ApplyVideoTheme ", "File info <-->" + storageRef.getBucket() + "<-->" + storageRef.getName() + "<-->" + storageRef.getPath());


        // The file lands in the app's external files directory under the name from
        // storageRef.getName(). onCreateView only finds it again if that name equals title + ".mp4".
        final File localFile = new File(context.getExternalFilesDir(null) + File.separator + storageRef.getName());

        Log.i("ApplyVideoTheme ", "File saved path <-->" + localFile.getAbsolutePath());

        // Both outcomes call hideProgress first, so the progress dialog closes whether the
        // download succeeds or fails. A download that ends after the user left the screen stops
        // there; a finished file plays from the cache next time.
        storageRef.getFile(localFile)
                .addOnSuccessListener(taskSnapshot -> {

                    onDownloadSuccess(localFile, taskSnapshot);

                }).addOnFailureListener(exception -> {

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
        // Callbacks can arrive after the fragment is detached; stopping here keeps requireActivity
        // in the start callback and the resource lookups from throwing IllegalStateException.
        if (!isAdded()) {
            return;
        }

        Log.i("ApplyVideoTheme ", "File downloaded " + localFile.toString());
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(localFile.getAbsolutePath());
        videoView.requestFocus();

        videoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {

            }

            @Override
            public void onPause(MediaPlayer mp) {
            }

            @Override
            public void onStart(MediaPlayer mp) {

                // The preference is re-read on every start, so a change to the loop setting
                // applies the next time playback starts.
                videoView.setLooping(prefs.getBoolean(requireActivity().getResources().getString(R.string.key_loop_video)));
            }

            @Override
            public void onBufferingEnd(MediaPlayer mp) {
                Log.i("ApplyVideoTheme", "->OnBufferingEnd");
            }

            @Override
            public void onBufferingStart(MediaPlayer mp) {
                Log.i("ApplyVideoTheme", "->OnBufferingStart");
            }
        });
        videoView.start();
        videoView.setOnCompletionListener(VideoThemeFragment::onVideoCompleted);

    }

    /**
     * Video file downloading failed
     */
    private void onDownloadFailure(Exception exception) {

        hideProgress();
        if (!isAdded()) {
            return;
        }

        Log.i("ApplyVideoTheme ", "File not downloaded " + exception.toString());
        // getResources needs an attached fragment, which the isAdded check above ensures.
        Toast.makeText(getContext(), getResources().getString(R.string.file_not_download_success), Toast.LENGTH_LONG).show();
    }

    private void goBack() {
        requireActivity().onBackPressed();
    }

    private static void onPreviewCompleted(MediaPlayer mp) {
        Log.d("TAG", "onCompletion ");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_apply_video_theme, container, false);

        prefs = new PreferenceHelper(getContext());

        // getArguments() returning null throws here, so the fragment must be created with
        // arguments before its view is built.
        url = getArguments().getString(DialerUtils.KEY_VIDEO_URL);
        title = getArguments().getString(DialerUtils.KEY_VIDEO_TITLE);

        ((videoSelectionActivity) requireActivity()).setDownloadListener(this);

        Log.i("ApplyVideoTheme", "->url" + url);
        Log.i("ApplyVideoTheme", "->title" + title);


        // Built before the cache check so both branches, and the callbacks of a download started
        // below, share the same dialog.
        progressDialog = new ProgressDialog(getContext());
        videoView = rootView.findViewById(R.id.videoView);
        mediaController = rootView.findViewById(R.id.media_controller);

        // The cache lookup expects title + ".mp4"; for title "Ocean" it checks <external files
        // dir>/Ocean.mp4 and downloads only if that file is missing.
        File checkVideo = new File(requireActivity().getExternalFilesDir(null) + File.separator + title + ".mp4");

        if (checkVideo.exists()) {
            videoView.setMediaController(mediaController);
            videoView.setVideoPath(checkVideo.getAbsolutePath());
            videoView.requestFocus();

            videoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
                @Override
                public void onScaleChange(boolean isFullscreen) {

                }

                @Override
                public void onPause(MediaPlayer mp) {
                }

                @Override
                public void onStart(MediaPlayer mp) {

                    videoView.setLooping(prefs.getBoolean(requireActivity().getResources().getString(R.string.key_loop_video)));
                }

                @Override
                public void onBufferingEnd(MediaPlayer mp) {
                    Log.i("ApplyVideoTheme", "->OnBufferingEnd");
                }

                @Override
                public void onBufferingStart(MediaPlayer mp) {
                    Log.i("ApplyVideoTheme", "->OnBufferingStart");
                }
            });
            videoView.start();
            videoView.setOnCompletionListener(VideoThemeFragment::onPreviewCompleted);

        } else {

            // The dialog is shown before the download begins; the download callbacks dismiss it on
            // success or failure.
            showProgress();
            downloadVideo(requireActivity(), url, title);

        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();

        Log.i("ApplyVideoTheme", "onPause ");

        // videoView is set only in onCreateView, so the null check covers a pause that happens
        // before the view exists.
        if ((videoView != null && videoView.isPlaying()))
            videoView.pause();

    }

    @Override
    public void onDownloadComplete() {

        // Called through the activity's listener; it uses videoView and prefs, so it assumes
        // onCreateView has already run.
        videoView.setVisibility(View.VISIBLE);

        prefs.putString(DialerUtils.KEY_APPLIED_THEME, title);
        prefs.putBoolean(DialerUtils.KEY_CALLER_THEME_ENABLED, true);

        Toast.makeText(getContext(), getResources().getString(R.string.file_download_success), Toast.LENGTH_LONG).show();

        // The back navigation is posted to the main looper 300 ms later, after the toast is
        // queued.
        new Handler(Looper.getMainLooper()).postDelayed(this::goBack, 300);
    }

    public void hideProgress() {

        progressDialog.dismiss();
    }

    public void showProgress() {

        // Back-key cancel is allowed, but taps outside the dialog do not close it.
        progressDialog.setTitle("");
        progressDialog.setMessage(getResources().getString(R.string.txt_downloading));
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
    }
}
