package com.prilavia.myschoolrteacher.activity

import android.app.NotificationManager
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
        // first; the chat is sent only after that lookup completes.
        ref!!.downloadUrl.addOnCompleteListener { task ->
            val url = task.result!!.toString()
            builder.setContentText("Upload complete").setProgress(0, 0, false)
            notifyManager.notify(1, builder.build())
            notifyManager.cancelAll()
            // Requires a non-null file; its extension and byte length go out with the chat.
            activity.sendChat(url, fileName!!, file!!.extension, file.length(), file)
        }
    }
}
