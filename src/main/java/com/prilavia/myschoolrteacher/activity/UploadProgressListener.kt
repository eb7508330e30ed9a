/*
 * Updates the upload notification as Firebase Storage reports progress. It sets a determinate bar
 * of PROGRESS_MAX against the bytes sent so far and reposts it under notification id 1.
 */
package com.prilavia.myschoolrteacher.activity

import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask

internal class UploadProgressListener
    (
    private val builder: NotificationCompat.Builder,
    private val PROGRESS_MAX: Int,
    private val notifyManager: NotificationManager
) : OnProgressListener<UploadTask.TaskSnapshot?> {
    override fun onProgress(taskSnapshot: UploadTask.TaskSnapshot?) {
        builder.setProgress(PROGRESS_MAX, taskSnapshot!!.bytesTransferred.toInt(), false)
        notifyManager.notify(1, builder.build())
    }
}
