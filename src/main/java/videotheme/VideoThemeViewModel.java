/*
 * getVideoThemes creates its LiveData on the first call and starts one download, so later calls,
 * and observers after a configuration change, share the same result. The file is fetched from
 * Firebase Storage into the app's cache directory, then on success parsed into a
 * VideoThemeResponse of videoItem entries and set on the LiveData. A failed download or unreadable
 * JSON is only logged, leaving the LiveData without a value.
 */
package videotheme;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.storage.FirebaseStorage;
import com.quabetec.myphoto.themedialer.data.FirebaseCallback;
import com.quabetec.myphoto.themedialer.data.VideoThemeResponse;
import com.quabetec.myphoto.themedialer.data.videoItem;
import com.quabetec.myphoto.themedialer.util.DialerUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the video theme list once, from video_themes.json at the storage bucket's root.
 */
public class VideoThemeViewModel extends AndroidViewModel {

    /**
     * Null until the first getVideoThemes call, which is what starts the load.
     */
    private MutableLiveData<VideoThemeResponse> videoThemes;

    public VideoThemeViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<VideoThemeResponse> getVideoThemes() {
        if (videoThemes == null) {
            videoThemes = new MutableLiveData<>();
            // setValue needs the main thread; the storage task's listeners run there when no
            // executor is given.
            loadVideoThemes(videoThemes::setValue);
        }
        return videoThemes;
    }

    private void loadVideoThemes(FirebaseCallback callback) {
        String fileName = DialerUtils.KEY_VIDEO_THEMES + ".json";
        // Same cache path every time, so a new download overwrites the previous copy.
        File localFile = new File(getApplication().getCacheDir(), fileName);
        FirebaseStorage.getInstance().getReference().child(fileName).getFile(localFile)
                .addOnSuccessListener(taskSnapshot -> {
                    try {
                        // parse runs on the listener's thread and reads the whole file into
                        // memory.
                        callback.onResponse(parse(localFile));
                    } catch (IOException | JSONException e) {
                        Log.i("VideoThemeViewModel", "video themes not read " + e);
                    }
                })
                .addOnFailureListener(e -> Log.i("VideoThemeViewModel", "video themes not loaded " + e));
    }

    /**
     * Reads {"videoThemeItems": [{"videoTitle": .., "videoThumbnail": .., "videoUrl": ..}, ..]}.
     */
    private static VideoThemeResponse parse(File file) throws IOException, JSONException {
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // getJSONArray and getString throw JSONException when a key is missing, so one malformed
        // item drops the whole list.
        JSONArray items = new JSONObject(json).getJSONArray("videoThemeItems");
        List<videoItem> videos = new ArrayList<>();
        // Items keep the order of the JSON array.
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            videos.add(new videoItem(item.getString("videoTitle"), item.getString("videoThumbnail"),
                    item.getString("videoUrl")));
        }
        return new VideoThemeResponse(videos);
    }
}
