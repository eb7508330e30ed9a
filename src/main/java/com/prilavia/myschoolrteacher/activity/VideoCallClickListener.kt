/*
 * Starts a video call from the chat screen by writing a call Chat entry under the activity's
 * database reference. Once the write succeeds, it notifies the other side and opens
 * OnlineClassActivity. Notification follows the same two paths as a text message: one per stored
 * token of the other person for a "PER" chat, and one topic message otherwise, but with a fixed
 * video call title and body. The same pushed key names the database entry, fills the Chat's last
 * field and is passed to the new screen.
 */
package com.prilavia.myschoolrteacher.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.Chat
import com.prilavia.myschoolrteacher.pojo.Notification
import com.prilavia.myschoolrteacher.pojo.NotificationData
import com.prilavia.myschoolrteacher.pojo.NotificationResponce
import java.text.SimpleDateFormat
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class VideoCallClickListener(
    private val activity: ChatScreenActivity,
    private val format: SimpleDateFormat
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A fresh key is pushed on every click, so each call gets a new identifier.
        val id: String = activity.dataRef.push().key!!
        // The text is null here, and unlike a text message this Chat takes fourteen arguments,
        // ending in false, true and the key again.
        val chat = Chat(
            id,
            activity.session.getString("FIRSTNAME"),
            null,
            activity.session.getInt("USERID"),
            format.format(Date()),
            activity.session.getString("PROFILEPIC"),
            null,
            null,
            null,
            null,
            null,
            false,
            true,
            id
        )

        // Both the notification and the screen launch wait for the server to accept the entry; if
        // the write fails, neither happens.
        activity.dataRef.child(id).setValue(chat).addOnSuccessListener {
            if (activity.data.type == "PER") {
                if (activity.data.personId1 != null) {
                    // Notify the other participant of the personal chat
                    val id: Int = if (activity.data.personId1 == activity.session.getInt("USERID"))
                        activity.data.personId2!!
                    else
                        activity.data.personId1!!
                    // The tokens are read once, so each call is notified once.
                    FirebaseDatabase.getInstance().getReference("app_token")
                        .child(id.toString())
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onCancelled(error: DatabaseError) {

                            }

                            override fun onDataChange(snapshot: DataSnapshot) {
                                // Sends one notification per stored token under app_token/<id> and
                                // skips empty token values.
                                for (dataSnapshot in snapshot.children) {
                                    val token: String = dataSnapshot.value.toString()
                                    if (TextUtils.isEmpty(token)) continue;
                                    val data = NotificationData()
                                    data.title = "Video Call"
                                    data.body =
                                        "Video Call request from ${activity.session.getString("FIRSTNAME")!!}"
                                    val notification = Notification()
                                    notification.data = data
                                    notification.to = token
                                    Api.retrofit.sendTockenNotification(
                                        "https://fcm.googleapis.com/fcm/send",
                                        notification
                                    ).enqueue(object : TokenNotificationCallback() {})
                                }
                            }

                        })
                }
            } else {
                val data = NotificationData()
                data.body = "Video Call Request from ${activity.session.getString("FIRSTNAME")!!}"
                data.title = "Video Call"
                data.uid = activity.session.getInt("USERID").toString()
                val notification = Notification()
                notification.data = data
                // Other chat types are reached through the topic named after the chat, with uid
                // carrying the caller's USERID.
                notification.to = "/topics/" + activity.data.chatName
                Api.retrofit.sendNotification(
                    "https://fcm.googleapis.com/fcm/send",
                    notification
                ).enqueue(object : Callback<NotificationResponce> {
                    override fun onResponse(
                        call: Call<NotificationResponce>,
                        response: Response<NotificationResponce>
                    ) {
                    }

                    override fun onFailure(call: Call<NotificationResponce>, t: Throwable) {}

                })
            }
            // The activity starts right after the notification request is queued, without waiting
            // for the send to finish, and its extra holds only the key.
            val intent = Intent(activity, OnlineClassActivity::class.java)
            intent.putExtra(
                "JitsiMeetConferenceOptions",
                id
            )
            activity.startActivity(intent)
        }
        // Any text typed in the box is discarded on a call click; it is not sent.
        val message: EditText = activity.findViewById(R.id.edtMsg)
        message.setText("")

    }
}
