/*
 * Posts the text typed in the activity's message box as a new Chat under the activity's database
 * reference, and once the write succeeds, sends a notification through the notification API. For a
 * chat of type "PER" it looks up the other person's stored tokens and sends one notification per
 * token. For any other type it sends a single notification to a topic named after the chat. The
 * box is cleared as soon as the write starts, without waiting for it to finish.
 */
package com.prilavia.myschoolrteacher.activity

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

internal class SendMessageClickListener(
    private val activity: ChatScreenActivity,
    private val format: SimpleDateFormat
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val edtMsg: EditText = activity.findViewById(R.id.edtMsg)
        // TextUtils.isEmpty only checks for zero length, so empty input sends nothing but
        // whitespace-only text is still sent.
        if (TextUtils.isEmpty(edtMsg.text.toString()))
            return
        // push() creates the key locally, so the id is known before any write and serves both as
        // the Chat id and as the child path.
        val id: String = activity.dataRef.push().key!!
        val firstName: String? = activity.session.getString("FIRSTNAME")
        val chatText: String = edtMsg.text.toString()
        val userId: Int = activity.session.getInt("USERID")
        val time: String = format.format(Date())
        val profilePic: String? = activity.session.getString("PROFILEPIC")
        val chat = Chat(
            id,
            firstName,
            chatText,
            userId,
            time,
            profilePic,
            null
        )
        // The success listener fires only after the server accepts the write, so no notification
        // goes out for a message that failed to save.
        activity.dataRef.child(id).setValue(chat).addOnSuccessListener {
            if (activity.data.type == "PER") {
                if (activity.data.personId1 != null) {
                    // Notify the other participant of the personal chat
                    val id: Int = if (activity.data.personId1 == activity.session.getInt("USERID"))
                        activity.data.personId2!!
                    else
                        activity.data.personId1!!
                    // The tokens are read once, so each message is notified once.
                    FirebaseDatabase.getInstance().getReference("app_token")
                        .child(id.toString())
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onCancelled(error: DatabaseError) {}

                            override fun onDataChange(snapshot: DataSnapshot) {
                                // Each child is one stored token for that user, so a user with two
                                // tokens gets two notifications; empty values are skipped.
                                for (dataSnapshot in snapshot.children) {
                                    val token: String = dataSnapshot.value.toString()
                                    if (TextUtils.isEmpty(token)) continue;
                                    val data = NotificationData()
                                    data.title = activity.session.getString("FIRSTNAME")!!
                                    data.body = chat.chat!!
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
                data.body = chat.chat!!
                data.title = activity.data.chatTitle!!
                data.uid = activity.session.getInt("USERID").toString()
                val notification = Notification()
                notification.data = data
                // Topic recipients are addressed as /topics/ plus the chat name, and uid carries
                // the sender's USERID, which is set only on this path.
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
        }
        // Clearing runs before the asynchronous write ends, which is fine because chatText has
        // already been copied out of the box.
        edtMsg.setText("")
    }
}
