/*
 * Feeds messages and tokens straight into the app's messaging service, then checks what the
 * notification manager posted and what was written to the token store. message builds a data
 * message with a title, a body and a sender uid, plus any extra keys. posted lists every
 * notification shown so far. Each test signs in first, so the service can compare the sender with
 * the signed-in user.
 */
package com.prilavia.myschoolrteacher

import android.app.NotificationManager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.RemoteMessage
import com.prilavia.myschoolrteacher.activity.LoginActivity
import com.prilavia.myschoolrteacher.utils.Notification
import com.prilavia.myschoolrteacher.utils.TokenHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    private fun message(uid: String, vararg more: Pair<String, String>) = RemoteMessage.Builder("token")
        .addData("title", "Priya").addData("body", "Hello").addData("uid", uid)
        .apply { more.forEach { addData(it.first, it.second) } }.build()

    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun messageFromAnotherUserNotifiesAndOpensLoginOwnIsSkipped() {
        signIn()
        val service = Robolectric.setupService(Notification::class.java)
        // uid 11 is the signed-in teacher's own id, so nothing is posted.
        service.onMessageReceived(message("11"))
        assertEquals(0, posted().size)
        service.onMessageReceived(message("13"))
        val n = posted().single()
        assertEquals("MSCHLR", n.channelId)
        // android.title and android.text are the extras keys that hold a notification's title and
        // text.
        assertEquals("Priya Hello", "${n.extras.getString("android.title")} ${n.extras.getString("android.text")}")
        // Tapping the notification starts LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun messageWithImageShowsPicture() {
        signIn()
        val service = Robolectric.setupService(Notification::class.java)
        // FCM calls onMessageReceived off the main thread, where the image may be fetched
        val worker = Thread { service.onMessageReceived(message("13", "image" to BuildConfig.SERVICES_URL + "media/news.png")) }
        worker.start()
        await("message handled") { !worker.isAlive }
        // android.template names the style class; BigPictureStyle shows that the image was
        // attached.
        assertEquals(android.app.Notification.BigPictureStyle::class.java.name, posted().single().extras.getString("android.template"))
    }

    @Test
    fun newTokenIsStoredWhereHomeStoresIt() {
        signIn()
        Robolectric.setupService(Notification::class.java).onNewToken("device-token-1")
        var stored: TokenHelper? = null
        // Reads app_token/11 once; the listener runs only when idle() drives the main looper.
        FirebaseDatabase.getInstance().getReference("app_token").child("11").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { stored = snapshot.getValue(TokenHelper::class.java) }
            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        assertEquals("device-token-1", stored!!.token)
    }
}
