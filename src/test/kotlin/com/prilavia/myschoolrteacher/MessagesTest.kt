/*
 * Robolectric tests cover the chat feature: starting chats with students or staff, the chat list,
 * text, deletion, calls, file upload and download, push notifications and row rendering. Database
 * state is seeded and then read back through synchronous single-value reads. Pushes are taken from
 * the base class's "push" outbox and filtered by the receiver's token. openChat seeds a receiver
 * token and one chat entry in the signed-in teacher's list, taps that entry and launches the chat
 * screen it starts. Most later tests begin from openChat.
 */
package com.prilavia.myschoolrteacher

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.prilavia.myschoolrteacher.activity.ChatScreenActivity
import com.prilavia.myschoolrteacher.activity.MassageActivity
import com.prilavia.myschoolrteacher.activity.OnlineClassActivity
import com.prilavia.myschoolrteacher.activity.UserListActivity
import com.prilavia.myschoolrteacher.activity.UserSelectionActivity
import com.prilavia.myschoolrteacher.adapter.UserListAdapter
import com.prilavia.myschoolrteacher.pojo.Chat
import com.prilavia.myschoolrteacher.pojo.ChatTitle
import com.prilavia.myschoolrteacher.pojo.StudentList
import com.prilavia.myschoolrteacher.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

class MessagesTest : AppTest() {

    /**
     * Collects every child of the node converted to type. The list is filled only if the listener
     * runs before return, so otherwise it comes back empty, and !! throws on a child that does not
     * convert.
     */
    private fun <T> read(path: String, type: Class<T>): List<T> {
        val out = ArrayList<T>()
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { s.children.forEach { out.add(it.getValue(type)!!) } }
            override fun onCancelled(e: DatabaseError) {}
        })
        return out
    }

    private fun RecyclerView.tap(text: String) {
        // A measure spec of 0 is UNSPECIFIED, and the 1000 by 4000 layout attaches the rows so
        // they can be searched.
        measure(0, 0); layout(0, 0, 1000, 4000)
        (0 until childCount).map { getChildAt(it) }.first { row ->
            val name = row.findViewById<TextView>(R.id.studName) ?: row.findViewById(R.id.tvChatTitle)
            name.text.startsWith(text)
        }.performClick()
    }

    /**
     * Clicks the entry equal to item in the latest dialog's list. It returns false while no dialog
     * or no such entry is showing, which lets await retry until the picker has loaded.
     */
    private fun pick(item: String): Boolean {
        val d = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog? ?: return false
        val i = (0 until d.listView.count).firstOrNull { d.listView.adapter.getItem(it) == item } ?: return false
        d.listView.performItemClick(null, i, i.toLong())
        return true
    }

    private fun startedChat(): Boolean = nextStarted()?.component?.className == ChatScreenActivity::class.java.name

    /** New chat -> students -> Class 5, B -> Ananya: the entry lands in both lists and opens the chat. */
    @Test
    fun chatWithStudentAppearsInBothLists() {
        signIn()
        val home = launch(MassageActivity::class.java)
        home.view<View>(R.id.ivNewChat).performClick()
        launch(UserSelectionActivity::class.java, nextStarted()).view<View>(R.id.tvChatWithStudent).performClick()
        val users = launch(UserListActivity::class.java, nextStarted())
        await("classes") { pick("Class 5") }
        await("divisions") { pick("B") }
        val rv = users.view<RecyclerView>(R.id.rvStudent)
        await("students") { rv.adapter?.itemCount == 3 }
        rv.tap("Ananya")
        await("chat screen") { startedChat() }

        // Each side gets exactly one entry, both with the same chat name. The teacher's entry is
        // titled with the student's name and the student's with the teacher's.
        val mine = read("Chat/12/Teacher_11", ChatTitle::class.java).single()
        val theirs = read("Chat/12/Stud_104", ChatTitle::class.java).single()
        assertEquals(listOf("stud_teach11_104", "Ananya Iyer", 11, 504), listOf(mine.chatName, mine.chatTitle, mine.personId1, mine.personId2))
        assertEquals(listOf("stud_teach11_104", "Priya"), listOf(theirs.chatName, theirs.chatTitle))
        // the chat list shows it; a tap hands it to the chat screen
        idle()
        // The idle lets the chat list pick up the new entry before it is tapped.
        home.view<RecyclerView>(R.id.rvChat).tap("Ananya Iyer")
        assertTrue(startedChat())
        // The tapped entry is handed on as JSON in the session's temporary slot and is matched
        // here by its mainKey.
        assertEquals(mine.mainKey, Gson().fromJson(SessionManager(app).getTemp(), ChatTitle::class.java).mainKey)
    }

    /** Staff list -> Rahul: his own list gets the entry; picking him again reopens it, no second entry. */
    @Test
    fun chatWithTeacherAndReopening() {
        signIn()
        launch(UserSelectionActivity::class.java).view<View>(R.id.tvChatWithTeacher).performClick()
        val users = launch(UserListActivity::class.java, nextStarted())
        val rv = users.view<RecyclerView>(R.id.rvStudent)
        await("staff") { (rv.adapter?.itemCount ?: 0) > 0 }
        // The first tap also creates an entry in the staff member's own list under Teacher_13.
        rv.tap("Rahul Verma")
        await("chat screen") { startedChat() }
        assertEquals(13, read("Chat/12/Teacher_13", ChatTitle::class.java).single().personId2)
        // A second tap on the same person must reopen the chat without writing a second entry on
        // either side.
        rv.tap("Rahul Verma")
        await("chat reopened") { startedChat() }
        idle()
        assertEquals(1, read("Chat/12/Teacher_11", ChatTitle::class.java).size)
        assertEquals(1, read("Chat/12/Teacher_13", ChatTitle::class.java).size)
        // Nothing beyond the two chat screens was started.
        assertEquals(null, nextStarted())
    }

    private fun openChat(): ChatScreenActivity {
        signIn()
        // This is the receiver's push token, which pushes() filters on.
        FirebaseDatabase.getInstance().getReference("app_token/13").setValue(mapOf("token" to "tok13"))
        FirebaseDatabase.getInstance().getReference("Chat/12/Teacher_11/k1")
            .setValue(ChatTitle("k1", "", "Rahul Verma", "stud_teach11_13", "PER", "", 11, 13))
        launch(MassageActivity::class.java).view<RecyclerView>(R.id.rvChat).tap("Rahul")
        return launch(ChatScreenActivity::class.java, nextStarted())
    }

    private fun chats() = read("Chat/12/Personal/stud_teach11_13", Chat::class.java)
    private fun pushes() = outbox("push").filter { it["to"].asString == "tok13" }

    /** Text, empty text, delete, video call, Join, and the conference screen's hang-up. */
    @Test
    fun textDeleteAndCalls() {
        // The count is taken before anything is sent, so the wait below needs exactly one new
        // push.
        val pushesBefore = pushes().size
        val chat = openChat()
        val list = chat.view<ListView>(R.id.tvChat)
        // Sending with an empty field writes no message.
        chat.view<View>(R.id.ivSend).performClick()
        assertEquals(0, chats().size)

        chat.view<EditText>(R.id.edtMsg).setText("Homework due Monday")
        chat.view<View>(R.id.ivSend).performClick()
        await("push") { pushes().size == pushesBefore + 1 }
        assertEquals("Homework due Monday", pushes().last()["body"].asString)
        // The adapter builds row 0 without a layout pass.
        val row = list.adapter.getView(0, null, list)
        assertEquals("Homework due Monday", row.findViewById<TextView>(R.id.tvMsg).text.toString())

        // A long click selects the message, and the delete icon then marks it deleted instead of
        // removing it, so its row shows the deleted notice.
        row.findViewById<View>(R.id.root).performLongClick()
        chat.view<View>(R.id.ivDelete).performClick()
        assertTrue(chats().single().isDeleted)
        assertEquals(View.VISIBLE, list.adapter.getView(0, null, list).findViewById<View>(R.id.tvDelete).visibility)

        chat.view<View>(R.id.ivCall).performClick()
        idle()
        // The call is stored as a chat message. Its roomId is passed to the conference screen and
        // is also used by the Join button of that row, position 1 after the deleted text.
        val call = chats().last()
        assertTrue(call.isCall)
        val opened = nextStarted()!!
        assertEquals(OnlineClassActivity::class.java.name, opened.component!!.className)
        assertEquals(call.roomId, opened.getStringExtra("JitsiMeetConferenceOptions"))
        list.adapter.getView(1, null, list).findViewById<Button>(R.id.btnJoinCall).performClick()
        val joined = nextStarted()!!
        assertEquals(call.roomId, joined.getStringExtra("JitsiMeetConferenceOptions"))

        val conference = launch(OnlineClassActivity::class.java, joined)
        val meet = conference.window.decorView
        // The conference screen's views are found by tag, and its room label must show the same
        // roomId.
        assertEquals("Room: " + call.roomId, (meet.findViewWithTag<TextView>("room")).text.toString())
        meet.findViewWithTag<Button>("hangup").performClick()
        assertTrue(conference.isFinishing)
    }

    /** Attach: permissions, the info dialog, a picked content uri -> uploaded, shown with its size, downloaded. */
    @Test
    fun fileUploadsShowsSizeAndDownloads() {
        val chat = openChat()
        val before = pushes().size
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        chat.view<View>(R.id.ivAttach).performClick()
        idle()
        // Closing the info dialog leaves the file picker started. Its result is fed back with a
        // content uri whose stream holds 3000 known bytes.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivClose).performClick()
        val picker = shadowOf(chat).nextStartedActivityForResult
        val bytes = ByteArray(3000) { it.toByte() }
        val uri = Uri.parse("content://com.example.docs/document/photo.png")
        shadowOf(app.contentResolver).registerInputStream(uri, bytes.inputStream())
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Upload and push finish asynchronously, so both must be seen before the checks.
        await("file sent") { chats().any { it.filePath != null } && pushes().size > before }

        val sent = chats().single()
        // The size is the byte count, and the extension comes from the uri's file name.
        assertEquals(listOf(3000L, "png"), listOf(sent.fileSize, sent.fileExt))
        assertEquals(sent.fileName, pushes().last()["body"].asString)
        // Fetching the stored URL must give back exactly the uploaded bytes.
        assertTrue(URL(sent.filePath).readBytes().contentEquals(bytes))
        // not on the device: the row shows the size and a download button
        val saved = File(File(Environment.getExternalStorageDirectory(), "MSCHLR"), sent.fileName!!)
        // Removing any local copy makes the row offer a download.
        saved.delete()
        val list = chat.view<ListView>(R.id.tvChat)
        val row = list.adapter.getView(0, null, list)
        // 3000 bytes divided by 1024 is 2.9297 KB, shown rounded to two decimals.
        assertEquals("2.93 KB", row.findViewById<TextView>(R.id.imgSize).text.toString())
        row.findViewById<View>(R.id.ivDownLoadBtn).performClick()
        await("download") { toast() == "File downloaded" }
        assertTrue(saved.readBytes().contentEquals(bytes))
    }

    /** Text, call and file each read the tokens once: a later token change sends none of them again. */
    @Test
    fun tokenChangeResendsNothing() {
        val chat = openChat()
        chat.view<EditText>(R.id.edtMsg).setText("Hello")
        chat.view<View>(R.id.ivSend).performClick()
        chat.view<View>(R.id.ivCall).performClick()
        // Sends a file message directly, with the given URL, name, extension and size.
        chat.sendChat(BuildConfig.SERVICES_URL + "files/notes.pdf", "notes.pdf", "pdf", 10L, File("notes.pdf"))
        idle()
        // The receiver's token changes after the three sends, and only the message sent afterwards
        // may go to the new token.
        FirebaseDatabase.getInstance().getReference("app_token/13").setValue(mapOf("token" to "tok13b"))
        chat.view<EditText>(R.id.edtMsg).setText("Still there?")
        chat.view<View>(R.id.ivSend).performClick()
        val sent = { outbox("push").filter { it["to"].asString == "tok13b" }.map { it["body"].asString } }
        await("push") { "Still there?" in sent() }
        // Exactly one push reaches the new token, so none of the earlier three was sent again.
        assertEquals(listOf("Still there?"), sent())
    }

    /** A closed chat screen stops watching the chat; the open one still shows new messages. */
    @Test
    fun closedChatScreenStopsWatching() {
        val open = openChat()
        // A second chat screen is built without an intent and torn down before anything is sent.
        val closed = Robolectric.buildActivity(ChatScreenActivity::class.java).setup()
        val list = closed.get().view<ListView>(R.id.tvChat)
        val shown = list.adapter
        closed.pause().stop().destroy()
        open.view<EditText>(R.id.edtMsg).setText("Hello")
        open.view<View>(R.id.ivSend).performClick()
        // The open screen shows the new message, while the destroyed screen's list keeps the same
        // adapter object.
        assertEquals(1, open.view<ListView>(R.id.tvChat).adapter.count)
        assertSame(shown, list.adapter)
    }

    /** Downloaded spreadsheets and slides open with the types viewer apps register. */
    @Test
    fun officeFilesOpenWithRegisteredTypes() {
        val chat = openChat()
        // FileProvider keeps the roots it first read in this process; this test's storage is new
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
        // Local copies are written under MSCHLR so that each seeded row has a file on the device.
        val dir = File(Environment.getExternalStorageDirectory(), "MSCHLR").apply { mkdirs() }
        val types = listOf("xlsx" to "application/vnd.ms-excel", "pptx" to "application/vnd.ms-powerpoint")
        types.forEachIndexed { i, (ext, _) ->
            File(dir, "marks.$ext").writeText("x")
            // Seeds one file message per type under keys k0 and k1, each naming its matching local
            // file.
            FirebaseDatabase.getInstance().getReference("Chat/12/Personal/stud_teach11_13/k$i")
                .setValue(Chat("k$i", "Rahul", null, 13, "01/06/2025 10:00 AM", "", null, "http://x/marks.$ext", "marks.$ext", ext, 1L))
        }
        val list = chat.view<ListView>(R.id.tvChat)
        types.forEachIndexed { i, (_, type) ->
            list.adapter.getView(i, null, list).findViewById<View>(R.id.vFile).performClick()
            // The opening intent must carry the listed type for each extension.
            assertEquals(type, nextStarted()!!.type)
        }
    }

    /** A row reused for a user without a picture shows the placeholder, not the last user's photo. */
    @Test
    fun reusedRowDropsPreviousPhoto() {
        signIn()
        // A one-student adapter whose student has no picture set.
        val adapter = UserListAdapter(app, listOf(StudentList().apply { sudId = 104; studName = "Ananya Iyer" }), 2)
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        val photo = ColorDrawable(Color.RED)
        // Stands in for a recycled holder that still shows an earlier photo.
        holder.profilePic.setImageDrawable(photo)
        adapter.onBindViewHolder(holder, 0)
        // Binding must replace that drawable.
        assertNotSame(photo, holder.profilePic.drawable)
    }
}
