/*
 * Shows a two-column grid of documents, uploads images picked on the device one at a time, and
 * saves the newly uploaded ones to the server. onCreate reads a JSON list from SessionManager into
 * maindata and binds the grid, and the add-photo button opens FilePickerActivity under request
 * code 1001 once permissions are in place. onActivityResult starts uploadFile at index 0, and each
 * finished request adds its result to maindata and tempdata and then starts the next file. While
 * that chain runs, the add-photo and save buttons only show a wait warning. After the last file
 * they are wired back to openPicker and saveData, and saveData posts tempdata and finishes with
 * RESULT_OK on success.
 */
package com.prilavia.myschoolrteacher.activity

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaiselrahman.filepicker.activity.FilePickerActivity
import com.jaiselrahman.filepicker.config.Configurations
import com.jaiselrahman.filepicker.model.MediaFile
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.DocumentAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.Documents
import com.prilavia.myschoolrteacher.pojo.MobileCheckResponse
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.ProgressRequestBody
import com.prilavia.myschoolrteacher.utils.SessionManager
import com.prilavia.myschoolrteacher.utils.Utils

import java.util.ArrayList

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditDocumentActivity : AppCompatActivity() {
    /**
     * Everything the grid shows: the documents restored from the session plus every image uploaded
     * here. It is replaced in onCreate before setAdapter runs, so the adapter is built from the
     * restored list.
     */
    var maindata = mutableListOf<Documents>()
    /**
     * Holds only the images uploaded while this activity is open, and is what saveData sends. It
     * is never cleared, so a retried save sends the same items again.
     */
    val tempdata = mutableListOf<Documents>()
    lateinit var adapter: DocumentAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_document)
        val sessionManager = SessionManager(this)
        val documentsJson = sessionManager.tempDocument
        val gson = Gson()
        // With no stored JSON, maindata stays the empty list it starts as, and the grid is still
        // bound so later uploads have an adapter to notify.
        if (!TextUtils.isEmpty(documentsJson)) {
            val type = object : TypeToken<List<Documents>>() {}.type
            // Gson builds an ArrayList for a List type, which is why the cast to MutableList holds
            // and later add calls work.
            maindata = gson.fromJson<List<Documents>>(documentsJson, type) as MutableList<Documents>
            setAdapter()
        } else {
            setAdapter()
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            // Hands back the launching intent with RESULT_OK before leaving, so the caller treats
            // a plain back tap as success too.
            setResult(Activity.RESULT_OK, intent)
            onBackPressed()
        }
        findViewById<ImageView>(R.id.ivAddPhoto).setOnClickListener {
            openPicker()
        }

    }

    private fun setAdapter() {
        val layoutParams: ViewGroup.MarginLayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.leftMargin = 10
        layoutParams.rightMargin = 10
        layoutParams.topMargin = 10
        layoutParams.bottomMargin = 10
        // adapter is lateinit and is used by every upload callback, so this must run in onCreate
        // before any upload can finish.
        adapter = DocumentAdapter(this, maindata)
        // Two columns per row.
        val layoutManager = GridLayoutManager(this, 2)
        layoutManager.generateLayoutParams(layoutParams)
        findViewById<RecyclerView>(R.id.rvDocument).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvDocument).adapter = adapter
    }

    /**
     * Opens the picker straight away only when storage read, storage write and camera are all
     * granted. Otherwise it shows an explanation dialog, and the dialog's OK button asks for the
     * permissions.
     */
    fun openPicker() {

        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            // Picker setup: images only, with camera capture offered, zero-size files hidden,
            // nothing preselected and at most 10 files per pick.
            val intent = Intent(this, FilePickerActivity::class.java)
            intent.putExtra(
                FilePickerActivity.CONFIGS, Configurations.Builder()
                    .setCheckPermission(true)
                    .setSelectedMediaFiles(null)
                    .enableImageCapture(true)
                    .setShowVideos(false)
                    .setSkipZeroSizeFiles(true)
                    .setMaxSelection(10)
                    .build()
            )
            // Request code 1001 is the one onActivityResult checks; the OK-button path below uses
            // the same code.
            startActivityForResult(intent, 1001)
        } else {
            Loader(
                this, "Need Gallery permission to access photos from phone"
            ).permission(
                R.raw.galary_permission, onCloseListener = object : Loader.CloseClickListener {
                    // Closing the dialog does nothing, so the picker is not opened.
                    override fun onCloseClick() {

                    }
                }, onOkListener = object : Loader.OkClickListener {
                    override fun onOkClick() {
                        // Only the two storage permissions are requested here, and the picker
                        // opens only if every requested one is granted. If any is refused, nothing
                        // further happens.
                        Dexter.withContext(this@EditDocumentActivity).withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).withListener(object : MultiplePermissionsListener {
                            override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                                if (report!!.areAllPermissionsGranted()) {
                                    val intent =
                                        Intent(
                                            this@EditDocumentActivity,
                                            FilePickerActivity::class.java
                                        )
                                    intent.putExtra(
                                        FilePickerActivity.CONFIGS, Configurations.Builder()
                                            .setCheckPermission(true)
                                            .setSelectedMediaFiles(null)
                                            .enableImageCapture(true)
                                            .setShowVideos(false)
                                            .setSkipZeroSizeFiles(true)
                                            .setMaxSelection(10)
                                            .build()
                                    )
                                    startActivityForResult(intent, 1001)
                                }
                            }

                            override fun onPermissionRationaleShouldBeShown(
                                permissions: List<PermissionRequest?>?, token: PermissionToken?
                            ) {
                                // Continuing the request lets the system permission prompt appear
                                // again instead of stopping at the rationale.
                                token!!.continuePermissionRequest()
                            }
                        }).onSameThread().check()
                    }
                })
        }
    }

    /**
     * Handles only request 1001 with RESULT_OK and a non-null intent. A cancelled pick or an empty
     * selection leaves the buttons and lists unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val selected_files = arrayListOf<MediaFile>()
                    // The picker returns its choices as a serializable ArrayList under
                    // MEDIA_FILES. A missing extra yields null and so an empty selection.
                    val mylist = data.getSerializableExtra(
                        FilePickerActivity.MEDIA_FILES
                    ) as ArrayList<MediaFile>?
                    if (mylist != null) {
                        selected_files.addAll(mylist)
                    }
                    if (selected_files.isNotEmpty()) {
                        // Until the chain ends, both buttons are swapped for a wait warning so
                        // that a second batch or a save cannot start mid-upload. Within this
                        // class, btnSave first gets any listener here.
                        findViewById<ImageView>(R.id.ivAddPhoto).setOnClickListener {
                            Loader(
                                this, "Please wait while we upload all images"
                            ).warning()
                        }
                        findViewById<Button>(R.id.btnSave).setOnClickListener {
                            Loader(
                                this, "Please wait while we upload all images"
                            ).warning()
                        }
                        val document =
                            selected_files[0].path
                        // Only the first file is started here; uploadFile itself moves through the
                        // rest by index.
                        uploadFile(document, 0, selected_files)
                    }
                }
            }
        }
    }

    // Uploads the selected files one at a time; each finished request starts the next one.
    fun uploadFile(document: String, position: Int, selected_files: ArrayList<MediaFile>) {
        // An exception in here, before a request is queued, counts as that file failing: the chain
        // moves on to the next file, or frees the buttons after the last.
        try {
            val context = this@EditDocumentActivity
            // The !! turns a null from Utils.getFile into an exception, so that file ends up in
            // the catch below.
            val file = Utils.getFile(document, context.getContentResolver())!!
            val fileBody: ProgressRequestBody =
                ProgressRequestBody(file, file.extension)

            // Both extra multipart parts are sent as text/plain: the first holds the file's name,
            // the second its length in bytes.
            val filetype: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), file.name)
            val filename: RequestBody =
                RequestBody.create("text/plain".toMediaTypeOrNull(), file.length().toString())
            val mNotificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The builder is kept and reused by the progress callback, which only changes the
            // progress value and reposts it.
            var builder = NotificationCompat.Builder(context)

            builder.setContentTitle("File Upload").setPriority(Notification.PRIORITY_HIGH)
                .setContentText(file.name).setSound(null)
                .setSmallIcon(android.R.drawable.stat_sys_upload).setProgress(100, 0, false)
            // From Android 8 a notification must name an existing channel or it is not shown. The
            // channel is created before the builder is pointed at it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name: CharSequence = context.getString(R.string.channel_name)
                val importance = NotificationManager.IMPORTANCE_HIGH
                val mChannel = NotificationChannel("MSCHLR", name, importance)
                mChannel.setSound(null, null)
                mNotificationManager.createNotificationChannel(mChannel)
                builder.setChannelId("MSCHLR")
            }

            val notification: Notification = builder.build()
            // Every file reuses notification id 1, so each upload replaces the previous one's
            // progress notification instead of stacking.
            mNotificationManager.notify(1, notification)
            fileBody.setUploadCallbacks(object : ProgressRequestBody.UploadCallbacks {
                override fun onProgressUpdate(percentage: Int) {
                    builder.setProgress(100, percentage, false)
                    mNotificationManager.notify(1, builder.build())
                    // At 100 percent the body has been fully written, so the notification is
                    // removed even before the server has answered. cancelAll clears every
                    // notification this app has posted, not just id 1.
                    if (percentage == 100) {
                        mNotificationManager.cancelAll()
                    }
                }

                override fun onError() {
                    mNotificationManager.cancelAll()
                }

                override fun onFinish() {


                }
            })

            val call =
                Api.getRetrofitUpload().uploadAttachment(
                    "https://files.example/uploadImages", fileBody, filetype, filename
                )
            // The request runs asynchronously and Retrofit delivers these callbacks on the main
            // thread. That is why they can touch views and the adapter and then start the next
            // upload.
            call.enqueue(object : Callback<String?> {
                override fun onResponse(
                    call: Call<String?>, response: Response<String?>
                ) {
                    mNotificationManager.cancelAll()

                    // A success only counts when the body is non-empty, and that body is stored as
                    // the new document's imgUrl.
                    if (response.isSuccessful) {
                        if (!TextUtils.isEmpty(response.body())) {
                            val uploaded = Documents()
                            uploaded.imgUrl = response.body()!!
                            maindata.add(uploaded)
                            tempdata.add(uploaded)
                            adapter.notifyDataSetChanged()
                            // Starts the next upload when one is left. With 3 files: at position 0
                            // the size is 3, not 1, so index 1 starts; at position 1 index 2
                            // starts; at position 2 the size equals 3, so the chain ends.
                            if (selected_files.size != position + 1) {
                                val document =
                                    selected_files[position + 1].path
                                uploadFile(document, position + 1, selected_files)
                            } else {
                                Toast.makeText(
                                    context,
                                    "image upload completed. you can add more images",
                                    Toast.LENGTH_SHORT
                                ).show()
                                // Restores the normal button actions that onActivityResult
                                // replaced with the wait warning.
                                findViewById<ImageView>(R.id.ivAddPhoto).setOnClickListener {
                                    openPicker()
                                }
                                findViewById<Button>(R.id.btnSave).setOnClickListener {
                                    saveData()
                                }
                            }
                        } else {
                            // The number shown is the 1-based position of the failed file; for
                            // position 0 the text begins with 1.
                            Toast.makeText(
                                context,
                                "${position + 1}no image not uploaded",
                                Toast.LENGTH_SHORT
                            ).show()
                            // A file that came back empty does not stop the chain. The same
                            // advance-or-finish step follows as for a success.
                            if (selected_files.size != position + 1) {
                                val document =
                                    selected_files[position + 1].path
                                uploadFile(document, position + 1, selected_files)
                            } else {
                                Toast.makeText(
                                    context,
                                    "image upload completed. you can add more images",
                                    Toast.LENGTH_SHORT
                                ).show()
                                findViewById<ImageView>(R.id.ivAddPhoto).setOnClickListener {
                                    openPicker()
                                }
                                findViewById<Button>(R.id.btnSave).setOnClickListener {
                                    saveData()
                                }
                            }
                        }
                    } else {
                        // An HTTP error status is handled like an empty body: nothing is added and
                        // the chain moves on.
                        Toast.makeText(
                            context,
                            "${position + 1}no image not uploaded",
                            Toast.LENGTH_SHORT
                        ).show()
                        if (selected_files.size != position + 1) {
                            val document =
                                selected_files[position + 1].path
                            uploadFile(document, position + 1, selected_files)
                        } else {
                            Toast.makeText(
                                context,
                                "image upload completed. you can add more images",
                                Toast.LENGTH_SHORT
                            ).show()
                            findViewById<ImageView>(R.id.ivAddPhoto).setOnClickListener {
                                openPicker()
                            }
                            findViewById<Button>(R.id.btnSave).setOnClickListener {
                                saveData()
                            }
                        }
                    }
                }

                // A network or conversion failure also advances the chain, so one bad file never
                // leaves the buttons stuck on the wait warning.
                override fun onFailure(call: Call<String?>, t: Throwable) {
                    mNotificationManager.cancelAll()
                    Toast.makeText(
                        context,
                        "${position + 1}no image not uploaded",
                        Toast.LENGTH_SHORT
                    ).show()
                    if (selected_files.size != position + 1) {
                        val document =
                            selected_files[position + 1].path
                        uploadFile(document, position + 1, selected_files)
                    } else {
                        Toast.makeText(
                            context,
                            "image upload completed. you can add more images",
                            Toast.LENGTH_SHORT
                        ).show()
                        findViewById<ImageView>(R.id.ivAddPhoto).setOnClickListener {
                            openPicker()
                        }
                        findViewById<Button>(R.id.btnSave).setOnClickListener { saveData() }
                    }
                }
            })
        } catch (e: Exception) {
            // Unlike the network paths, the catch shows no completion toast on the last file. It
            // still restores both buttons.
            Toast.makeText(this, "${position + 1}no image not uploaded", Toast.LENGTH_SHORT).show()
            if (selected_files.size != position + 1) {
                uploadFile(selected_files[position + 1].path, position + 1, selected_files)
            } else {
                findViewById<ImageView>(R.id.ivAddPhoto).setOnClickListener { openPicker() }
                findViewById<Button>(R.id.btnSave).setOnClickListener { saveData() }
            }
        }
    }

    /**
     * Posts tempdata as a JSON array for the user id stored under USERID, with 4 passed as it
     * stands. It does nothing when no image was uploaded in this activity.
     */
    fun saveData() {
        if (tempdata.isNotEmpty()) {
            val userid: Int = SessionManager(this@EditDocumentActivity).getInt("USERID")
            val gson = Gson()
            val myjson = gson.toJson(tempdata)
            Api.getRetrofit().saveRecord(userid, 4, myjson)
                .enqueue(object : Callback<MobileCheckResponse> {
                    override fun onResponse(
                        call: Call<MobileCheckResponse>,
                        response: Response<MobileCheckResponse>,
                    ) {
                        if (response.isSuccessful) {
                            // The activity closes with RESULT_OK only when the server's status
                            // flag is true. A false flag, an HTTP error or a failure shows a
                            // warning and keeps the activity open, so the user can tap save again.
                            if (response.body()!!.status!!) {
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            } else {
                                Loader(
                                    this@EditDocumentActivity, "Records not saved"
                                ).warning()
                            }
                        } else {
                            Loader(
                                this@EditDocumentActivity, "Records not saved"
                            ).warning()
                        }
                    }

                    override fun onFailure(call: Call<MobileCheckResponse>, t: Throwable) {
                        Loader(
                            this@EditDocumentActivity, "Records not saved"
                        ).warning()
                    }

                })

        }
    }
}
