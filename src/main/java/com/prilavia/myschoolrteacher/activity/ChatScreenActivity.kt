/*
 * Shows one school chat thread, group or personal, kept live from a Firebase Realtime Database
 * path built from the session's school id, and lets the user attach, upload and open files.
 * onCreate decodes the chosen thread from session JSON and attaches a value listener that rebuilds
 * the whole list into a new ListAdapter on every change; onDestroy detaches that same listener. A
 * picked file passes a size check in onActivityResult and is uploaded to Firebase Storage under a
 * progress notification, with the outcome handled by separate listener classes. sendChat copies a
 * file into the external MSCHLR folder and pushes a Chat record, and the adapter treats any
 * attachment whose name already exists in that folder as downloaded, otherwise letting
 * DownloadTask fetch it there.
 */
package com.prilavia.myschoolrteacher.activity

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.FileUtils
import android.os.PowerManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import com.mikhaellopez.circularimageview.CircularImageView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.pojo.Chat
import com.prilavia.myschoolrteacher.pojo.ChatTitle
import com.prilavia.myschoolrteacher.utils.FileInformation
import com.prilavia.myschoolrteacher.utils.SessionManager

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ChatScreenActivity : AppCompatActivity() {

    lateinit var session: SessionManager
    lateinit var data: ChatTitle
    /**
     * Points at Chat/<school id>/Group/<chatName> or Chat/<school id>/Personal/<chatName>; it is
     * set in onCreate and later used by sendChat and onDestroy, so neither may run before onCreate
     * has assigned it.
     */
    lateinit var dataRef: DatabaseReference
    /**
     * Keeps the exact listener object returned by addValueEventListener so onDestroy can remove
     * that same instance.
     */
    private lateinit var chatListener: ValueEventListener
    /**
     * These lazy lookups run on first access, so no view property may be read before
     * setContentView in onCreate has inflated the layout.
     */
    private val ivBack by lazy { findViewById<ImageView>(R.id.ivBack) }
    private val ivAttach by lazy { findViewById<ImageView>(R.id.ivAttach) }
    private val tvUserName by lazy { findViewById<TextView>(R.id.tvUserName) }
    private val profile_pic by lazy { findViewById<ImageView>(R.id.profile_pic) }
    private val ivSend by lazy { findViewById<ImageView>(R.id.ivSend) }
    private val ivCall by lazy { findViewById<ImageView>(R.id.ivCall) }
    private val tvChat by lazy { findViewById<ListView>(R.id.tvChat) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_screen)

        ivBack.setOnClickListener {
            onBackPressed()
        }
        ivAttach.setOnClickListener(PickFileClickListener(this))
        session = SessionManager(this)
        val parser = Gson()
        // The thread to display arrives through the session's temp value rather than the intent
        // extras; it is stored as JSON and decoded here into a ChatTitle.
        data = parser.fromJson(session.getTemp(), ChatTitle::class.java)

        tvUserName.text = data.chatTitle

        val database = FirebaseDatabase.getInstance()
        // Only a type equal to exactly "GRP" picks the Group branch; any other value, null
        // included, goes to Personal. For school id 12 and chatName "abc" a group path is
        // Chat/12/Group/abc.
        dataRef = if (data.type == "GRP") {
            database.getReference(
                "Chat/" + session.getInt("SCHOOLID").toString() + "/Group/" +
                        data.chatName
            )
        } else {
            database.getReference(
                "Chat/" + session.getInt("SCHOOLID").toString() + "/Personal/" +
                        data.chatName
            )
        }
        if (data.type == "GRP") {
            profile_pic.setImageDrawable(getDrawable(R.drawable.group))
        } else {
            // A personal thread with a null or empty image URL keeps whatever image the layout
            // already shows.
            if (!TextUtils.isEmpty(data.img)) {
                Glide.with(this).load(data.img).thumbnail(0.5f)
                    .placeholder(R.drawable.profile)
                    .into(profile_pic)
            }
        }

        // keepSynced keeps this path cached and refreshed locally even while no listener is
        // attached, so reopening the thread can show messages at once.
        dataRef.keepSynced(true)
        // Day/month/year with a 12-hour clock and AM/PM marker, English locale; the adapter parses
        // stored dates with this same pattern, so any code writing dates must produce it.
        val f = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH)
        chatListener = dataRef.addValueEventListener(object : ValueEventListener {
            // Left empty: a cancelled listener, such as one refused by database rules, leaves the
            // last shown list in place with no message to the user.
            override fun onCancelled(error: DatabaseError) {

            }

            // Each call delivers the whole thread snapshot, so the list is rebuilt from scratch
            // and a fresh adapter installed rather than patched; the parameter named data shadows
            // the activity's data field inside this method.
            override fun onDataChange(data: DataSnapshot) {
                val list = ArrayList<Chat>()
                for (it in data.children) {
                    val item = it.getValue(Chat::class.java)!!
                    list.add(item)
                }
                setAdapter(list)
            }

        })


        // Both click listeners receive this activity and the shared timestamp format f.
        ivSend.setOnClickListener(SendMessageClickListener(this, f))

        ivCall.setOnClickListener(VideoCallClickListener(this, f))
    }

    override fun onDestroy() {
        // Removing the listener before super.onDestroy stops Firebase from calling setAdapter
        // against the views of a finished activity.
        dataRef.removeEventListener(chatListener)
        super.onDestroy()
    }


    /**
     * Accepts any MIME type but only openable content; request code 1001 must match the check in
     * onActivityResult, and a device with no picker gets a toast instead of an exception.
     */
    fun openFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            startActivityForResult(
                Intent.createChooser(intent, "Select a File to Upload"), 1001
            )
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The picked URI is turned into a filesystem path because both the upload and the
                // later copy in sendChat work on a File.
                val path = FileInformation.getPath(this, data.data)
                val finalFile = File(path)
                // The limit is 50,000,000 bytes, decimal megabytes: a 49,000,000-byte file passes,
                // while 50,000,001 bytes is refused before any upload or notification.
                if (finalFile.length() > 50000000) {
                    Toast.makeText(this, "File Greater than 50 MB can't upload.", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                // Builds File-<yyyyMMdd>-<HHmmss>-<epoch millis>.<ext>; the millisecond part keeps
                // names made within the same second apart, and a file with no extension yields a
                // name ending in a dot.
                val name = "File-" + SimpleDateFormat(
                    "yyyyMMdd-HHmmss",
                    Locale.ENGLISH
                ).format(Date()) + "-" + Date().time + "." + finalFile.extension
                val storage = FirebaseStorage.getInstance()
                val storageRef = storage.reference

                // Stores the upload under SCHOOL_<school id>/<name>, so files are grouped per
                // school in the default bucket.
                val locationRef =
                    storageRef.child("SCHOOL_${SessionManager(this).getInt("SCHOOLID")}/$name")
                // Narrowing to Int cannot overflow here because the size check above caps the file
                // at 50,000,000 bytes; the value becomes the notification's progress maximum.
                val size = finalFile.length().toInt()

                val mNotifyManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The builder is made without a channel id; on Android O and later the id is added
                // below, since a notification with no channel is not shown there.
                val mBuilder = NotificationCompat.Builder(this)
                mBuilder.setContentTitle("File Upload")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentText(finalFile.name)
                    .setSound(null)
                    .setSmallIcon(android.R.drawable.stat_sys_upload).setProgress(size, 0, false)
                // Channel "MSCHLR" is created with no sound so progress updates stay silent;
                // creating an id that already exists keeps the existing channel's importance and
                // sound.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(
                        "MSCHLR",
                        getString(R.string.channel_name),
                        NotificationManager.IMPORTANCE_HIGH
                    )

                    channel.setSound(null, null)
                    mNotifyManager.createNotificationChannel(channel)
                    mBuilder.setChannelId("MSCHLR")
                }
                // The fixed id 1 means a newer upload replaces the older upload's notification,
                // and the failure path cancels by that same id.
                mNotifyManager.notify(1, mBuilder.build())
                // Upload file to Firebase Storage

                locationRef.putFile(Uri.fromFile(finalFile))
                    .addOnSuccessListener(UploadSuccessListener(this, locationRef, mBuilder, mNotifyManager, name, finalFile))
                    .addOnFailureListener({
                        // Removes the progress notification before reporting the failure.
                        mNotifyManager.cancel(1)
                        // Concatenating with an empty string turns a null message into the text
                        // "null" rather than throwing.
                        Toast.makeText(this@ChatScreenActivity, "" + it.message, Toast.LENGTH_SHORT)
                            .show()
                    })
                    .addOnProgressListener(UploadProgressListener(mBuilder, size, mNotifyManager))
            }
        }
    }

    /**
     * Copies the file into the local MSCHLR folder under the uploaded name before writing the
     * record, so the adapter's existence check finds it and shows the sender's own attachment as
     * already downloaded.
     */
    fun sendChat(path: String, name: String, fileExt: String, fileSize: Long, file: File) {

        try {
            val sd = Environment.getExternalStorageDirectory()
            // The leading slash in the child name still resolves under the storage root; mkdir
            // creates only this last folder level.
            val dest = File(sd, "/MSCHLR")
            if (!dest.exists()) {
                dest.mkdir()
            }
            val from = FileInputStream(file)
            // Saving under the same name that goes into the Chat record lets the adapter rebuild
            // this exact path from chat.fileName.
            val saveFile = File(dest.path, name)

            // android.os.FileUtils.copy exists only from Android Q, so older versions copy by hand
            // in 1 KB chunks.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val to = FileOutputStream(saveFile)
                val buf = ByteArray(1024)
                var len: Int
                while (from.read(buf).also { len = it } != -1) {
                    to.write(buf, 0, len)
                }
                to.flush()
                to.close()
            } else {
                if (!saveFile.exists()) {
                    saveFile.createNewFile()
                }
                FileOutputStream(saveFile).use { FileUtils.copy(from, it) }
            }
            // Any exception during the copy is caught below and ignored, so the record is still
            // written whether or not the local copy exists.
            from.close()
        } catch (d: Exception) {
        }


        // push creates a unique, time-ordered key on the client, so new messages sort after older
        // ones when the snapshot is read back in key order.
        val chatRef = dataRef.push()
        val id = chatRef.key!!
        // The date written here uses the pattern the adapter parses, which lets rows be grouped by
        // day and timed.
        val f = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH)
        val chat = Chat(
            id,
            session.getString("FIRSTNAME"),
            null,
            session.getInt("USERID"),
            f.format(Date()),
            session.getString("PROFILEPIC"),
            null,
            path,
            name,
            fileExt,
            fileSize
        )

        // Writing the record triggers the activity's value listener, which rebuilds the list with
        // the new message at the end.
        dataRef.child(id).setValue(chat)
            .addOnSuccessListener(SendChatSuccessListener(this, name))
    }

    /**
     * Called for every snapshot, so each database change replaces the adapter and resets the view
     * to the bottom of the list.
     */
    private fun setAdapter(list: List<Chat>) {
        val adapter = ListAdapter(
            this,
            list
        )
        tvChat.adapter = adapter
        tvChat.setDivider(null)
        // Selecting position list.size, one past the last row, scrolls the list to its end so the
        // newest message is visible.
        tvChat.setSelection(list.size)
        // The long-press listener is set after the adapter is attached; it is only read when the
        // user touches a row, so the order is enough.
        adapter.setOnLongPress(ChatItemLongPressListener(this))

    }

    /**
     * Downloads one attachment URL to MSCHLR/<chat.fileName> on external storage, showing progress
     * on the row views it was given; the result string is null on success or an error text that
     * onPostExecute shows as a toast.
     */
    internal class DownloadTask(
        val context: Context,
        val chat: Chat,
        val llDownload: RelativeLayout,
        val imgProgress: ProgressBar,
        val ivDownLoadBtn: ImageView
    ) :
        AsyncTask<String?, Int?, String?>() {


        /**
         * Acquired in onPreExecute and released in onPostExecute so the CPU keeps running while
         * the download loop runs with the screen off.
         */
        private var mWakeLock: PowerManager.WakeLock? = null
        override fun doInBackground(vararg sUrl: String?): String? {
            var input: InputStream? = null
            var output: OutputStream? = null
            var connection: HttpURLConnection? = null
            return try {
                val baseDir = File(Environment.getExternalStorageDirectory(), "MSCHLR")
                val target = File(baseDir, chat.fileName)
                // Canonical paths must put the target strictly inside MSCHLR: "a.pdf" resolves to
                // MSCHLR/a.pdf and passes, while "../a.pdf" resolves to the parent folder and is
                // refused before any network access.
                if (!target.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
                    return "Invalid file name"
                }
                // Only the first argument is used as the download URL.
                val url = URL(sUrl[0])
                connection = url.openConnection() as HttpURLConnection
                connection.connect()

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    // Any non-200 status ends the task with text such as "Server returned HTTP 404
                    // Not Found", which onPostExecute shows as an error.
                    return ("Server returned HTTP " + connection.responseCode
                            + " " + connection.responseMessage)
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                val fileLength = connection.contentLength

                // download the file
                input = connection.inputStream
                // Opening the stream creates or truncates the target but not its folder, which
                // getView creates before a download button can be shown.
                output = FileOutputStream(target)
                val data = ByteArray(4096)
                var total: Long = 0
                var count: Int
                // Reads 4 KB at a time until the stream reports -1 at end of data.
                while (input.read(data).also { count = it } != -1) {
                    // stop if the task was cancelled
                    if (isCancelled) {
                        input.close()
                        try {
                            output.close()
                            input.close()
                        } catch (ignored: IOException) {
                        }
                        return null
                    }
                    total += count.toLong()
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        // The product is computed in Long before dividing: with a length of
                        // 2,000,000 and 500,000 bytes read, 500,000 * 100 / 2,000,000 publishes
                        // 25.
                        publishProgress(
                            (total * 100 / fileLength).toInt()
                        )
                    output.write(data, 0, count)
                }
                try {
                    output.close()
                    input.close()
                } catch (ignored: IOException) {
                }
                // Null is the success signal that onPostExecute checks.
                null
            } catch (e: Exception) {
                try {
                    output?.close()
                    input?.close()
                } catch (ignored: IOException) {
                }
                // Any exception, from a malformed URL, I/O or a null file name, becomes its text
                // and is reported through onPostExecute.
                e.toString()
            } finally {
                // The finally block disconnects on every return path, including the early returns
                // for a bad name or a bad status.
                connection?.disconnect()
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()

            // hold a partial wake lock while the download runs
            val pm: PowerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            mWakeLock =
                pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, javaClass.name)
            // The ten-minute timeout bounds how long the lock can stay held even if release is
            // never reached.
            mWakeLock!!.acquire(10 * 60 * 1000L /*10 minutes*/)
            ivDownLoadBtn.visibility = View.GONE
            imgProgress.visibility = View.VISIBLE
            // A determinate bar from 0 to 100 matches the percentages published by doInBackground.
            imgProgress.isIndeterminate = false
            imgProgress.max = 100
            Toast.makeText(context, "Downloading File", Toast.LENGTH_SHORT).show()

        }

        override fun onProgressUpdate(vararg progress: Int?) {
            super.onProgressUpdate(*progress)
            // Each publishProgress call passes exactly one non-null Int, so the first element is
            // always present.
            imgProgress.progress = progress[0]!!
        }

        override fun onPostExecute(result: String?) {
            // The download block is hidden on both success and failure; only the toast text
            // differs.
            mWakeLock!!.release()
            llDownload.visibility = View.GONE
            if (result != null) Toast.makeText(
                context,
                "Download error: $result",
                Toast.LENGTH_LONG
            ).show() else Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds rows for one snapshot of messages, choosing per row between a call card, a deleted
     * note, a text bubble and an attachment view; a fresh row is inflated on every getView call
     * instead of reusing convertView.
     */
    class ListAdapter(context: Context, list: List<Chat>) :
        BaseAdapter() {
        var context: Context
        var list: List<Chat>
        private var lastPerson = 0
        /**
         * Holds the day label of the row most recently built, overwritten by every getView call.
         */
        var date: String? = null
        private val session: SessionManager
        /**
         * f parses the stored timestamp, f1 formats the day header and f2 formats the time shown
         * on each bubble.
         */
        private val f: SimpleDateFormat
        private val f1: SimpleDateFormat
        private val f2: SimpleDateFormat
        /**
         * Null until setOnLongPress is called; the row handlers check it before use.
         */
        var listener: OnLongPress? = null

        init {
            this.context = context
            this.list = list
            session = SessionManager(this.context)
            f = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH)
            f1 = SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH)
            f2 = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
        }

        fun setOnLongPress(listener: OnLongPress) {
            this.listener = listener
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView

            val chat = list[position]

            val me = session.getInt("USERID")


            // The "me" layout is used only when stdId is non-null and equals the session's USERID;
            // a message with no stdId is drawn as someone else's.
            if (chat.stdId == null || me != chat.stdId) {
                convertView =
                    LayoutInflater.from(context).inflate(R.layout.view_chat_screen_out, parent, false)
            } else {
                convertView =
                    LayoutInflater.from(context).inflate(R.layout.view_chat_screen_me, parent, false)
            }
            val tvProfile = convertView.findViewById<CircularImageView>(R.id.tvProfile)
            val tvDate = convertView.findViewById<TextView>(R.id.tvDate)
            val tvMsg = convertView.findViewById<TextView>(R.id.tvMsg)
            val yvName = convertView.findViewById<TextView>(R.id.yvName)
            val time = convertView.findViewById<TextView>(R.id.time)
            val tvDelete = convertView.findViewById<TextView>(R.id.tvDelete)
            val clChat = convertView.findViewById<ConstraintLayout>(R.id.clChat)
            val root = convertView.findViewById<ConstraintLayout>(R.id.root)

            val rlCall = convertView.findViewById<RelativeLayout>(R.id.rlCall)
            val ivCallImage = convertView.findViewById<CircularImageView>(R.id.ivCallImage)
            val tvCallerName = convertView.findViewById<TextView>(R.id.tvCallerName)
            val btnJoinCall = convertView.findViewById<Button>(R.id.btnJoinCall)

            time.text = f2.format(f.parse(chat.date))
            date = f1.format(f.parse(chat.date!!)!!)
            // The day header hides when the previous message falls on the same day: rows at 09:00
            // AM and 05:00 PM of one day share a single header, and row 0 always shows its header.
            if (position != 0) {
                val before = f1.format(f.parse(list[position - 1].date!!)!!)
                val prev = f1.format(f.parse(chat.date!!)!!)
                if (before == prev) {
                    tvDate.visibility = View.GONE
                }
            }
            tvDate.text = date
            if (position != 0) {
                // Consecutive messages from the same sender hide the avatar with INVISIBLE, which
                // keeps its space for alignment, and remove the name with GONE.
                if (list[position - 1].stdId == chat.stdId) {
                    tvProfile.visibility = View.INVISIBLE
                    yvName.visibility = View.GONE
                } else {
                    lastPerson = chat.stdId!!
                }
            }

            // A call message replaces the bubble with a join card and hides the avatar and the
            // deleted note.
            if (chat.isCall) {
                clChat.visibility = View.GONE
                rlCall.visibility = View.VISIBLE
                tvDelete.visibility = View.GONE
                tvProfile.visibility = View.INVISIBLE

                if (TextUtils.isEmpty(chat.profile)) {
                    ivCallImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.profile
                        )
                    )
                } else {
                    Glide.with(context).load(chat.profile).thumbnail(0.5f)
                        .placeholder(R.drawable.profile)
                        .into(ivCallImage)
                }
                tvCallerName.text = chat.name
                btnJoinCall.setOnClickListener {
                    val intent =
                        Intent(
                            context,
                            OnlineClassActivity::class.java
                        )
                    // The room id is passed under the extra key "JitsiMeetConferenceOptions" to
                    // OnlineClassActivity.
                    intent.putExtra(
                        "JitsiMeetConferenceOptions",
                        chat.roomId
                    )
                    context.startActivity(intent)
                }
                // The join button is disabled once an hour has passed since the call was posted: a
                // call posted at 2:30 PM can be joined until 3:30 PM. The check runs only when the
                // row is built, so an open row stays joinable until the list is rebuilt.
                val chatMsgDate = f.parse(chat.date!!)!!
                val afterAnHour = Calendar.getInstance()
                afterAnHour.time = chatMsgDate
                afterAnHour.add(Calendar.HOUR, 1)
                val currentTime = Date()
                if (currentTime.after(afterAnHour.time)) {
                    btnJoinCall.setOnClickListener(null)
                    btnJoinCall.isEnabled = false
                }

            } else {
                rlCall.visibility = View.GONE
                // A deleted message keeps its row but shows only the deleted note in place of the
                // bubble.
                if (chat.isDeleted) {
                    clChat.visibility = View.GONE
                    tvDelete.visibility = View.VISIBLE
                } else {
                    clChat.visibility = View.VISIBLE
                    tvDelete.visibility = View.GONE
                }
                // Selection handlers go only on the user's own messages: a long press passes the
                // chat to the listener and highlights the row, and a plain click passes null and
                // clears the highlight.
                if (me == chat.stdId) {
                    if (!chat.isDeleted) {
                        root.setOnLongClickListener {
                            if (listener != null) {
                                listener!!.itemOnLongPress(chat)
                                root.background =
                                    ContextCompat.getDrawable(
                                        context,
                                        R.drawable.select_background
                                    )
                            }
                            true
                        }
                    }
                    root.setOnClickListener {
                        if (listener != null) {
                            listener!!.itemOnLongPress(null)
                        }
                        root.setBackground(null)
                    }
                }
                if (chat.stdId!! == session.getInt("USERID")) {
                    yvName.text = "You"
                } else {
                    // Other senders are shown by the first space-separated word of their name, so
                    // "first last" appears as "first".
                    yvName.text = chat.name!!.split(" ")[0]
                }
                if (TextUtils.isEmpty(chat.profile)) {
                    tvProfile.setImageDrawable(context.getDrawable(R.drawable.profile))
                } else {
                    Glide.with(context).load(chat.profile).thumbnail(0.5f).placeholder(R.drawable.profile)
                        .into(tvProfile)
                }
                if (!TextUtils.isEmpty(chat.chat)) {
                    tvMsg.text = chat.chat
                }

                // A non-empty filePath marks an attachment message; its text view is hidden and
                // the attachment area shown instead.
                if (!TextUtils.isEmpty(chat.filePath)) {
                    val vAttach = convertView.findViewById<RelativeLayout>(R.id.vAttach)
                    val video = convertView.findViewById<VideoView>(R.id.video)
                    val ivImage = convertView.findViewById<ImageView>(R.id.ivImage)
                    val llFile = convertView.findViewById<LinearLayout>(R.id.vFile)
                    val logoImage = convertView.findViewById<ImageView>(R.id.ivLogo)
                    val fileName = convertView.findViewById<TextView>(R.id.fileName)
                    val llDownload = convertView.findViewById<RelativeLayout>(R.id.llDownload)
                    val ivDownLoadBtn = convertView.findViewById<ImageView>(R.id.ivDownLoadBtn)
                    val imgProgress = convertView.findViewById<ProgressBar>(R.id.imgProgress)
                    val imgSize = convertView.findViewById<TextView>(R.id.imgSize)
                    val videoIcon = convertView.findViewById<ImageView>(R.id.videoPlay)

                    tvMsg.visibility = View.GONE
                    vAttach.visibility = View.VISIBLE
                    val sd = Environment.getExternalStorageDirectory()
                    val dest = File(sd, "/MSCHLR")
                    if (!dest.exists()) {
                        dest.mkdir()
                    }

                    val df = DecimalFormat("#.##")
                    var offPath: Uri? = null
                    // The local copy is expected at MSCHLR/<fileName>; whether that file exists
                    // decides between showing the download block and treating the file as
                    // available offline.
                    val saveFile = File(dest.path, chat.fileName!!)
                    var downloaded = 1

                    if (!saveFile.exists()) {
                        downloaded = 0
                        llDownload.visibility = View.VISIBLE
                        imgProgress.visibility = View.GONE
                        val unit: String
                        val finalFileSize: Double
                        // 1048576 is 1024 * 1024: 3,145,728 bytes shows "3 MB", 1536 shows "1.5
                        // KB", and exactly 1024 shows "1024 Bytes" because both comparisons are
                        // strict.
                        if (chat.fileSize!! > 1048576) {
                            unit = " MB"
                            finalFileSize = (chat.fileSize!! / 1024.0) / 1024
                        } else if (chat.fileSize!! > 1024) {
                            unit = " KB"
                            finalFileSize = (chat.fileSize!! / 1024.0)
                        } else {
                            unit = " Bytes"
                            finalFileSize = chat.fileSize!!.toDouble()
                        }
                        imgSize.text = df.format(finalFileSize) + unit
                    } else {
                        llDownload.visibility = View.GONE
                        // The plain path is kept as a Uri for the video preview of a downloaded
                        // file.
                        offPath = Uri.parse(saveFile.path)
                    }
                    // This viewer intent gets its data and type only in the document branch below.
                    val pdfOpenintent = Intent(Intent.ACTION_VIEW)

                    // The download button passes chat.filePath to the task as the URL to fetch.
                    ivDownLoadBtn.setOnClickListener {
                        try {
                            val downloadTask =
                                DownloadTask(
                                    context,
                                    chat,
                                    llDownload,
                                    imgProgress,
                                    ivDownLoadBtn
                                )
                            downloadTask.execute(chat.filePath)
                        } catch (e: IOException) {
                        }
                    }
                    // Image extensions are compared ignoring case, so "JPG" and "Png" count as
                    // images.
                    if (chat.fileExt.equals("jpeg", true) || chat.fileExt.equals(
                            "jpg",
                            true
                        ) || chat.fileExt.equals("png", true) || chat.fileExt.equals(
                            "bmp",
                            true
                        ) || chat.fileExt.equals(
                            "bmp",
                            true
                        ) || chat.fileExt.equals("gif", true) || chat.fileExt.equals("TIFF", true)
                    ) {
                        video.visibility = View.GONE
                        llFile.visibility = View.GONE
                        videoIcon.visibility = View.GONE
                        ivImage.visibility = View.VISIBLE
                        if (downloaded == 1) {
                            // The thumbnail is loaded from the remote filePath at 200 by 200
                            // pixels whether or not a local copy exists.
                            Glide.with(context).load(chat.filePath).thumbnail(0.1f).override(200, 200)
                                .into(ivImage)
                        } else {
                            Glide.with(context).load(chat.filePath).thumbnail(0.1f).override(200, 200)
                                .into(ivImage)
                        }

                        // A tap opens the local copy through FileProvider with authority
                        // packageName + ".utils.MyFileProvider", which must match a provider
                        // declared for the app; without a local copy the tap starts a download
                        // instead.
                        ivImage.setOnClickListener {
                            if (saveFile.exists()) {
                                val intent1 = Intent(Intent.ACTION_VIEW)
                                val contentUri = FileProvider.getUriForFile(
                                    context,
                                    context.packageName + ".utils.MyFileProvider",
                                    saveFile
                                )
                                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent1.setDataAndType(contentUri, "image/*")
                                try {
                                    context.startActivity(intent1)
                                } catch (e: ActivityNotFoundException) {
                                    Toast.makeText(
                                        context,
                                        "Can not open file",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            } else {
                                val downloadTask =
                                    DownloadTask(
                                        context,
                                        chat,
                                        llDownload,
                                        imgProgress,
                                        ivDownLoadBtn
                                    )
                                downloadTask.execute(chat.filePath)
                            }


                        }
                    } else if (chat.fileExt.equals("mp4", true) || chat.fileExt.equals(
                            "3gp",
                            true
                        ) || chat.fileExt.equals("mkv", true) ||
                        chat.fileExt.equals("avi", true) || chat.fileExt.equals(
                            "mov",
                            true
                        ) || chat.fileExt.equals("wmv", true) || chat.fileExt.equals("webm", true)
                    ) {
                        video.visibility = View.VISIBLE
                        videoIcon.visibility = View.VISIBLE
                        llFile.visibility = View.GONE
                        ivImage.visibility = View.GONE
                        if (downloaded == 1) {
                            // A downloaded video plays from the local path, and seeking to 2000 ms
                            // shows a frame two seconds in as a preview; otherwise the video view
                            // streams the remote URL.
                            video.setVideoURI(offPath)
                            video.seekTo(2000)
                        } else {
                            video.setVideoURI(Uri.parse(chat.filePath))
                        }
                        // Same open-or-download rule as images, with a video MIME type for the
                        // viewer.
                        video.setOnClickListener {
                            if (saveFile.exists()) {
                                val intent1 = Intent(Intent.ACTION_VIEW)
                                val contentUri = FileProvider.getUriForFile(
                                    context,
                                    context.packageName + ".utils.MyFileProvider",
                                    saveFile
                                )
                                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent1.setDataAndType(contentUri, "video/*")
                                try {
                                    context.startActivity(intent1)
                                } catch (e: ActivityNotFoundException) {
                                    Toast.makeText(
                                        context,
                                        "Can not open file",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                val downloadTask =
                                    DownloadTask(
                                        context,
                                        chat,
                                        llDownload,
                                        imgProgress,
                                        ivDownLoadBtn
                                    )
                                downloadTask.execute(chat.filePath)
                            }
                        }
                    } else {
                        // Other files show a document card with the download block hidden, so
                        // tapping the card is how such a file gets downloaded.
                        video.visibility = View.GONE
                        videoIcon.visibility = View.GONE
                        llFile.visibility = View.VISIBLE
                        ivImage.visibility = View.GONE
                        llDownload.visibility = View.GONE
                        fileName.text = chat.fileName
                        // The content URI is worked out from the expected local path before the
                        // file exists; it is only used once a tap finds the file present.
                        val contentUri = FileProvider.getUriForFile(
                            context,
                            context.packageName + ".utils.MyFileProvider",
                            saveFile
                        )
                        pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        llFile.setOnClickListener {
                            if (saveFile.exists()) {
                                try {
                                    context.startActivity(pdfOpenintent)
                                } catch (e: ActivityNotFoundException) {
                                    Toast.makeText(
                                        context,
                                        "Can not open file",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                val downloadTask =
                                    DownloadTask(
                                        context,
                                        chat,
                                        llDownload,
                                        imgProgress,
                                        ivDownLoadBtn
                                    )
                                downloadTask.execute(chat.filePath)
                            }
                        }
                        if (chat.fileExt.equals("doc", true) || chat.fileExt.equals("docx", true)) {
                            logoImage.setImageDrawable(context.getDrawable(R.drawable.ic_word))
                            pdfOpenintent.setDataAndType(contentUri, "application/msword")

                        } else if (chat.fileExt.equals("xls", true) || chat.fileExt.equals(
                                "xlsx",
                                true
                            )
                        ) {
                            logoImage.setImageDrawable(context.getDrawable(R.drawable.ic_excel))
                            pdfOpenintent.setDataAndType(contentUri, "application/vnd.ms-excel")

                        } else if (chat.fileExt.equals("ppt", true) || chat.fileExt.equals(
                                "pptx",
                                true
                            )
                        ) {
                            logoImage.setImageDrawable(context.getDrawable(R.drawable.ic_ppt))
                            pdfOpenintent.setDataAndType(contentUri, "application/vnd.ms-powerpoint")

                        } else if (chat.fileExt.equals("pdf", true)) {
                            logoImage.setImageDrawable(context.getDrawable(R.drawable.ic_pdf))
                            pdfOpenintent.setDataAndType(contentUri, "application/pdf")

                        } else {
                            logoImage.setImageDrawable(context.getDrawable(R.drawable.ic_text))
                            pdfOpenintent.setDataAndType(contentUri, "text/*")

                        }
                    }
                }
            }
            return convertView
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            // Row ids are just positions, which is consistent because the list is replaced as a
            // whole on every change.
            return position.toLong()
        }

        override fun getCount(): Int {
            return list.size
        }


    }

    /**
     * The argument is the chat being selected, or null when the selection is cleared by a plain
     * click.
     */
    interface OnLongPress {
        fun itemOnLongPress(data: Chat?)
    }
}
