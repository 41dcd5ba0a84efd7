// Stand-in for the Firebase Storage class FileDownloadTask (not served here): copies a file of the bucket folder on a background thread and reports on the main thread.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadTask {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    FileDownloadTask(File source, File destination) {
        new Thread(() -> {
            try {
                Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                mainHandler.post(() -> finish(new TaskSnapshot(), null));
            } catch (Exception e) {
                mainHandler.post(() -> finish(null, e));
            }
        }, "FileDownloadTask").start();
    }

    private void finish(TaskSnapshot snapshot, Exception exception) {
        if (exception == null) {
            for (OnSuccessListener<? super TaskSnapshot> listener : successListeners) {
                listener.onSuccess(snapshot);
            }
        } else {
            for (OnFailureListener listener : failureListeners) {
                listener.onFailure(exception);
            }
        }
    }

    /** Listeners are added at once, so the copy, which reports through the main thread, ends later. */
    @NonNull
    public FileDownloadTask addOnSuccessListener(@NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        return this;
    }

    @NonNull
    public FileDownloadTask addOnFailureListener(@NonNull OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
