/*
 * Receives Firebase data messages, turns each one into a notification, and stores the device's
 * messaging token in Realtime Database. onMessageReceived reads title, body, an optional image URL
 * and an optional sender uid from the data map. It downloads the image through Glide and passes
 * everything to sendNotification, which drops the message when its uid equals the session's
 * USERID. onNewToken writes each new token under app_token/<USERID>.
 */
package com.prilavia.myschoolrteacher.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.Glide
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.activity.LoginActivity

class Notification : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Glide's get() blocks until the download finishes; any failure yields null, and the
        // notification then falls back to text style.
        val image = if (!TextUtils.isEmpty(remoteMessage.data["image"])) {
            getBitmapfromUrl(remoteMessage.data["image"])
        } else {
            null
        }

        // An empty or missing uid becomes 0. A missing title or body throws at !!, and a
        // non-numeric uid throws at toInt(). Both happen here, outside the try block in
        // sendNotification.
        if (TextUtils.isEmpty(remoteMessage.data["uid"]))
            sendNotification(
                    remoteMessage.data["title"]!!,
                    remoteMessage.data["body"]!!,
                    image,
                    remoteMessage,
                    0
            )
        else
            sendNotification(
                    remoteMessage.data["title"]!!,
                    remoteMessage.data["body"]!!,
                    image,
                    remoteMessage,
                    remoteMessage.data["uid"]!!.toInt()
            )
    }

    private fun sendNotification(
            title: String,
            messageBody: String,
            bitmap: Bitmap?,
            remoteMessage: RemoteMessage,
            uid: Int
    ) {
        try {
            //skip notifications sent by the current user
            val session = SessionManager(this)
            // Example: with a stored USERID of 42, a message carrying uid 42 is skipped, while one
            // with uid 7 is shown. A message without a uid (0) is skipped only when the stored
            // value is also 0.
            if (session.getInt("USERID") != uid) {
                val intent = Intent(this, LoginActivity::class.java)
                // Tapping the notification opens LoginActivity in a new task and clears the
                // existing task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)
                // The channel id "MSCHLR" must match the channel created below, or the
                // notification has no channel on API 26 and later.
                val builder = NotificationCompat.Builder(this, "MSCHLR")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

                // With an image, the notification expands to the picture with the body as summary
                // text; without one, it expands to the full body text.
                if (bitmap == null)
                    builder.setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                else
                    builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(messageBody))

                // This runs on every message. Creating a channel with an existing id does not
                // duplicate it; it only updates the channel's name and description.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val name = getString(R.string.channel_name)
                    val descriptionText = getString(R.string.channel_description)
                    val importance = NotificationManager.IMPORTANCE_DEFAULT
                    val channel = NotificationChannel("MSCHLR", name, importance).apply {
                        description = descriptionText
                    }
                    val notificationManager: NotificationManager =
                            getSystemService(NotificationManager::class.java)
                    notificationManager.createNotificationChannel(channel)
                }

                val notificationManager = NotificationManagerCompat.from(this)
                // Every notification uses the fixed id 1001, so each new one replaces the previous
                // one.
                notificationManager.notify(1001, builder.build())
            }
        } catch (e: Exception) {
            // Any failure while building or posting the notification is logged and swallowed.
            Log.e("Notification", "Notification not shown", e)
        }
    }

    override fun onNewToken(tocken: String) {
        super.onNewToken(tocken)

        val session = SessionManager(this)
        // The token is stored under the session's current USERID, and setValue overwrites any
        // earlier token at that key.
        val uid = session.getInt("USERID")

        val database = FirebaseDatabase.getInstance().getReference("app_token")
        val token = TokenHelper()
        token.token = tocken
        database.child("$uid").setValue(token).addOnSuccessListener {  }
    }

    /*
    *To get a Bitmap image from the URL received
    * */
    fun getBitmapfromUrl(imageUrl: String?): Bitmap? {
        return try {
            // The image is loaded at a 512×512 target size. Any exception, including a bad or null
            // URL, returns null.
            Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .submit(512, 512)
                    .get()
        } catch (e: Exception) {
            null
        }
    }
}
