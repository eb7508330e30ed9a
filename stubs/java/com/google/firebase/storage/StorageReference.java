// Stand-in for Firebase Storage's StorageReference (see FirebaseStorage.java): a path in the bucket,
// reached at <BuildConfig.SERVICES_URL>storage/<path> (each segment percent-encoded).
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.prilavia.myschoolrteacher.BuildConfig;
import java.io.File;

public class StorageReference {
    private final String path; // segments joined by '/', no leading or trailing '/'

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String s : pathString.split("/")) {
            if (s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return new StorageReference(sb.toString());
    }

    /** Uploads a local file (file: URI) on a background thread; listeners run on the main thread. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(new File(uri.getPath()), url());
    }

    /** Where the stub server serves this object. */
    public Task<Uri> getDownloadUrl() {
        return Tasks.forResult(Uri.parse(url()));
    }

    private String url() {
        StringBuilder sb = new StringBuilder(BuildConfig.SERVICES_URL).append("storage");
        for (String s : path.split("/")) {
            if (!s.isEmpty()) sb.append('/').append(Uri.encode(s));
        }
        return sb.toString();
    }
}
