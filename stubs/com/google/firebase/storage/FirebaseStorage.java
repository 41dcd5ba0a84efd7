// Stand-in for the Firebase Storage class FirebaseStorage (not served here): the bucket is a folder on this machine, named by the system property firebase.storage.dir (default stubs/firebase-storage).
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import java.io.File;

public class FirebaseStorage {

    public static final String DIR_PROPERTY = "firebase.storage.dir";
    public static final String DEFAULT_DIR = "stubs/firebase-storage";

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    /** The property is read on each call, so a test may point the bucket elsewhere. */
    @NonNull
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(System.getProperty(DIR_PROPERTY, DEFAULT_DIR)));
    }

    /** The root of the bucket; the bucket's name is the folder's name. */
    @NonNull
    public StorageReference getReference() {
        return new StorageReference(root, root.getName(), "");
    }

    /**
     * "gs://bucket/videos/ocean.mp4" names the file videos/ocean.mp4 in the folder, whatever the
     * bucket's name.
     */
    @NonNull
    public StorageReference getReferenceFromUrl(@NonNull String fullUrl) {
        String rest = fullUrl.substring("gs://".length());
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return new StorageReference(root, rest, "");
        }
        return new StorageReference(root, rest.substring(0, slash), "").child(rest.substring(slash + 1));
    }
}
