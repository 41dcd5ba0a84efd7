// Stand-in for the Firebase Storage class StorageReference (not served here): a path in the bucket folder of FirebaseStorage.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import java.io.File;

public class StorageReference {

    private final File root;
    private final String bucket;
    /** "" for the root, else "/a/b". */
    private final String path;

    StorageReference(File root, String bucket, String path) {
        this.root = root;
        this.bucket = bucket;
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.append('/').append(segment);
            }
        }
        return new StorageReference(root, bucket, childPath.toString());
    }

    @NonNull
    public String getBucket() {
        return bucket;
    }

    @NonNull
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @NonNull
    public String getPath() {
        return path.isEmpty() ? "/" : path;
    }

    /** Copies the object to destinationFile in the background; a missing object fails. */
    @NonNull
    public FileDownloadTask getFile(@NonNull File destinationFile) {
        return new FileDownloadTask(new File(root, path), destinationFile);
    }
}
