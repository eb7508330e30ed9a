/*
 * Runs after a chat file is sent and notifies the other side with an FCM message whose body is the
 * file name. A personal chat, of type PER, reads the other participant's device tokens under
 * app_token in the realtime database. It sends one message per non-empty token, titled with the
 * sender's first name. Any other chat type sends one message to the topic named after the chat.
 * That message is titled with the chat title and carries the sender's user id. Responses and
 * failures of every send are ignored.
 */
package com.prilavia.myschoolrteacher.activity

import android.text.TextUtils
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.Notification
import com.prilavia.myschoolrteacher.pojo.NotificationData
import com.prilavia.myschoolrteacher.pojo.NotificationResponce
import com.prilavia.myschoolrteacher.pojo.NotificationTokenResponce
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SendChatSuccessListener(private val activity: ChatScreenActivity, private val fileName: String) :
    OnSuccessListener<Void> {
    override fun onSuccess(p0: Void?) {
        if (activity.data.type == "PER") {
            var person = 0
            // If personId1 is null, no notification is sent for a personal chat.
            if (activity.data.personId1 != null) {
                // a personal chat notifies the participant who is not the current user
                person = if (activity.data.personId1 == activity.session.getInt("USERID")) {
                    activity.data.personId2!!
                } else {
                    activity.data.personId1!!
                }
                // The tokens are read once, so each file is notified once.
                FirebaseDatabase.getInstance().getReference("app_token")
                    .child(person.toString()).addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            // Each child under the person's node counts as one token, so a user
                            // with several entries gets one message per entry.
                            for (tokenSnapshot in dataSnapshot.children) {
                                val token = tokenSnapshot.value.toString()
                                if (!TextUtils.isEmpty(token)) {
                                    val notificationData = NotificationData()
                                    // A missing FIRSTNAME in the session throws here and stops the
                                    // remaining sends.
                                    notificationData.title = activity.session.getString("FIRSTNAME")!!
                                    notificationData.body = fileName
                                    val notification = Notification()
                                    notification.data = notificationData
                                    notification.to = token
                                    Api.retrofit.sendTockenNotification("https://fcm.googleapis.com/fcm/send", notification)
                                        .enqueue(object : Callback<NotificationTokenResponce> {
                                            override fun onResponse(call: Call<NotificationTokenResponce>, response: Response<NotificationTokenResponce>) {}
                                            override fun onFailure(call: Call<NotificationTokenResponce>, t: Throwable) {}
                                        })
                                }
                            }
                        }

                        // If the token read is cancelled, nothing is sent and nothing is reported.
                        override fun onCancelled(databaseError: DatabaseError) {}
                    })
            }
        } else {
            val notificationData = NotificationData()
            notificationData.body = fileName
            notificationData.title = activity.data.chatTitle!!
            // The sender's user id travels as text in the message data.
            notificationData.uid = activity.session.getInt("USERID").toString()
            val notification = Notification()
            notification.data = notificationData
            // The topic address is /topics/ plus chatName, so a chatName of class7 gives
            // /topics/class7.
            notification.to = "/topics/" + activity.data.chatName
            Api.retrofit.sendNotification("https://fcm.googleapis.com/fcm/send", notification)
                .enqueue(object : Callback<NotificationResponce> {
                    override fun onResponse(call: Call<NotificationResponce>, response: Response<NotificationResponce>) {}
                    override fun onFailure(call: Call<NotificationResponce>, t: Throwable) {

                    }
                })
        }
    }

}
