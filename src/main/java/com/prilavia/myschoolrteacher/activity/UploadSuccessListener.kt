/*
 * Finishes a file upload: after Firebase Storage reports success, it resolves the uploaded file's
 * download URL and closes the progress notification with id 1, the same id UploadProgressListener
 * posts under. It then hands the URL, name, extension, size and file to the activity's sendChat.
 */
package com.prilavia.myschoolrteacher.activity

import android.app.NotificationManager
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import java.io.File

internal class UploadSuccessListener(
    private val activity: ChatScreenActivity,
    private val ref: StorageReference?,
    private val builder: NotificationCompat.Builder,
    private val notifyManager: NotificationManager,
    private val fileName: String?,
    private val file: File?
) : OnSuccessListener<UploadTask.TaskSnapshot?> {

    override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot?) {
        // The upload snapshot has no download link, so the URL is fetched from the reference
        // first; the chat is sent only after that lookup succeeds.
        ref!!.downloadUrl.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                // A failed URL lookup removes the progress notification and shows the error text,
                // and no chat is sent.
                notifyManager.cancel(1)
                Toast.makeText(activity, "" + task.exception?.message, Toast.LENGTH_SHORT).show()
                return@addOnCompleteListener
            }
            val url = task.result!!.toString()
            // Setting progress to 0 of 0 with indeterminate false removes the bar from the
            // notification.
            builder.setContentText("Upload complete").setProgress(0, 0, false)
            notifyManager.notify(1, builder.build())
            notifyManager.cancel(1)
            activity.sendChat(url, fileName!!, file!!.extension, file.length(), file)
        }
    }
}
