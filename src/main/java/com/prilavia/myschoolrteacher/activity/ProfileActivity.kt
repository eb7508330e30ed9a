/*
 * Shows the signed-in user's profile and document list, changes the profile photo, and opens
 * editors for email, address, bank details and documents. loadData starts two requests keyed by
 * the session's USERID: one fetches the profile and fills the views, the other fetches the
 * documents and fills the horizontal list. Each result is stored as JSON in SessionManager's temp
 * slots. A photo goes from editImage to the file picker (request 1001), then through
 * onActivityResult to uploadFile, and the returned URL is saved by uploadPrincipalImage. Every
 * editor is started with request 1002, and an OK result from any of them reloads the whole screen.
 */
package com.prilavia.myschoolrteacher.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jaiselrahman.filepicker.activity.FilePickerActivity
import com.jaiselrahman.filepicker.config.Configurations
import com.jaiselrahman.filepicker.model.MediaFile
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.mikhaellopez.circularimageview.CircularImageView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.DocumentAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.Documents
import com.prilavia.myschoolrteacher.pojo.MobileCheckResponse
import com.prilavia.myschoolrteacher.pojo.ProfileDoumentResponse
import com.prilavia.myschoolrteacher.pojo.ProfileResponse
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager
import com.prilavia.myschoolrteacher.utils.Utils

import java.net.URLConnection

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileActivity : AppCompatActivity() {
    /**
     * The back icon and the back button both go through onBackPressed. The logo and its edit icon
     * both open the photo flow. The screen loads once on create and again on every
     * swipe-to-refresh.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        findViewById<View>(R.id.ivBack).setOnClickListener { v: View? -> onBackPressed() }
        findViewById<View>(R.id.btnBack).setOnClickListener { v: View? -> onBackPressed() }
        loadData()

        findViewById<View>(R.id.ivEditLogo).setOnClickListener { v: View? -> editImage() }
        findViewById<View>(R.id.ivSchoolLogo).setOnClickListener { v: View? -> editImage() }

        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener { loadData() }

    }

    /**
     * Turns the refresh spinner on, then fires the documents request and the profile request. Only
     * the profile callbacks turn the spinner off, so the documents list can still be loading after
     * the spinner stops. The two responses may arrive in either order.
     */
    private fun loadData() {
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        val activity: Activity = this
        loadDocuments(activity)
        // The user id is stored in the session as an Int and sent to the API as its decimal
        // string.
        Api.retrofit.loadProfile(SessionManager(this).getInt("USERID").toString()).enqueue(object : Callback<ProfileResponse> {
            override fun onResponse(
                call: Call<ProfileResponse>,
                response: Response<ProfileResponse>
            ) {
                // The spinner is cleared before any status check, so an unsuccessful or
                // false-status response also stops it.
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                if (response.isSuccessful) {
                    // Inside the try, a null first name, role or mobile number stops the fill at
                    // that point. Views set before it keep their new values, and the edit buttons
                    // below stay unwired. Last name and bank fields not filled in yet show empty.
                    if (response.body()!!.status!!) {
                        try {
                            val data = response.body()!!.data!!
                            // When lastName is null, the text still ends with the joining space,
                            // for example "Asha ".
                            findViewById<TextView>(R.id.tvPrincipalName).text =
                                data.firstName!! + " " + (data.lastName ?: "")
                            findViewById<TextView>(R.id.tvRole).text =
                                data.role!!
                            // The email view is replaced only when the value is non-empty, so an
                            // empty email leaves the text the view already had.
                            if (!TextUtils.isEmpty(data.email)) findViewById<TextView>(R.id.tvEmailId).setText(
                                data.email!!
                            )
                            findViewById<TextView>(R.id.tvMobileNo).text =
                                data.mobileNo!!
                            // Glide first shows a thumbnail at 60% of the target size, then the
                            // full image, in the circular logo view.
                            if (!TextUtils.isEmpty(data.imgUrl)) {
                                try {
                                    Glide.with(activity).load(data.imgUrl)
                                        .thumbnail(0.6f)
                                        .into(findViewById<CircularImageView>(R.id.ivSchoolLogo))
                                } catch (ex: Exception) {
                                    Toast.makeText(
                                        this@ProfileActivity,
                                        "facing issue while loading profile photo",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }

                            // The pieces are joined by string concatenation into one line, for
                            // example "Green School, Pune, Maharashtra, India-411001".
                            val address = data.name + ", " +
                                    data.city + ", " +
                                    data.state + ", " +
                                    data.country + "-" +
                                    data.pin
                            findViewById<TextView>(R.id.tvAddress).text = address
                            findViewById<TextView>(R.id.tvBankName).text =
                                data.bankName
                            findViewById<TextView>(R.id.tvIfscCode).text =
                                data.ifscCode
                            findViewById<TextView>(R.id.tvAccountNo).text =
                                data.accNo
                            // The id is zero-padded to at least six digits after "#T": 42 becomes
                            // "#T000042", and 1234567 stays "#T1234567" with no cutting.
                            findViewById<TextView>(R.id.tvUserId).text =
                                "#T" + String.format("%06d", data.userId)

                            // The whole profile object is written to the session temp slot as JSON
                            // and overwritten on each successful load.
                            SessionManager(activity).setTemp(Gson().toJson(data))


                            // These three edit icons are wired only after the fill reaches this
                            // point. All of them use request 1002, so onActivityResult reloads the
                            // profile when an editor returns RESULT_OK.
                            findViewById<View>(R.id.ivEditEmail).setOnClickListener { v: View? ->
                                startActivityForResult(
                                    Intent(activity, EditEmailActivity::class.java),
                                    1002
                                )
                            }

                            findViewById<View>(R.id.iveditAddress).setOnClickListener { v: View? ->
                                startActivityForResult(
                                    Intent(
                                        activity,
                                        EditAddressActivity::class.java
                                    ), 1002
                                )
                            }

                            findViewById<View>(R.id.ivEditBank).setOnClickListener { v: View? ->
                                startActivityForResult(
                                    Intent(activity, EditBankActivity::class.java),
                                    1002
                                )
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            // A network failure only stops the spinner, and the views keep whatever values they
            // last showed.
            override fun onFailure(call: Call<ProfileResponse>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            }
        })
    }

    /**
     * A document list comes back only on a successful response with status true. An unsuccessful
     * response, a false status or a network failure each store the JSON text "null" in the temp
     * document slot and leave the current list on screen. The edit-document icon is wired at once,
     * whatever the request's outcome.
     */
    private fun loadDocuments(activity: Activity) {
        Api.retrofit.loadDocument(SessionManager(this).getInt("USERID").toString()).enqueue(object : Callback<ProfileDoumentResponse> {
            override fun onResponse(
                call: Call<ProfileDoumentResponse>,
                response: Response<ProfileDoumentResponse>
            ) {
                if (response.isSuccessful) {
                    if (response.body()!!.status!!) {
                        setRecycler(response.body()!!.data!!)
                    } else SessionManager(this@ProfileActivity).setTempDocument(
                        Gson().toJson(null)
                    )
                } else SessionManager(this@ProfileActivity).setTempDocument(Gson().toJson(null))
            }

            override fun onFailure(call: Call<ProfileDoumentResponse>, t: Throwable) {
                SessionManager(this@ProfileActivity).setTempDocument(Gson().toJson(null))
            }
        })
        findViewById<View>(R.id.ivEditDoc).setOnClickListener { v: View? ->
            startActivityForResult(
                Intent(
                    activity,
                    EditDocumentActivity::class.java
                ), 1002
            )
        }
    }

    /**
     * Caches the list as JSON first, then installs a new adapter with a horizontal, non-reversed
     * layout. Each refresh replaces the adapter instead of updating the old one.
     */
    private fun setRecycler(data: List<Documents>) {
        SessionManager(this).setTempDocument(Gson().toJson(data))
        val documentAdapter = DocumentAdapter(this, data)
        findViewById<RecyclerView>(R.id.rvDocuments).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvDocuments).adapter = documentAdapter
    }

    /**
     * The picker opens at once only when read storage, write storage and camera are all granted.
     * Otherwise a Loader dialog explains why the permissions are needed. Its OK button asks Dexter
     * for the two storage permissions, and the picker opens only if both are granted. A denial, or
     * closing the dialog, does nothing further.
     */
    private fun editImage() {
        val activity: Activity = this
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            // The picker is set to images only, with camera capture allowed, zero-size files
            // skipped, no preselected files and at most one selection. The same configuration is
            // built again in the Dexter path below.
            val intent1 = Intent(this, FilePickerActivity::class.java)
            intent1.putExtra(
                FilePickerActivity.CONFIGS, Configurations.Builder()
                    .setCheckPermission(true)
                    .setSelectedMediaFiles(null)
                    .enableImageCapture(true)
                    .setShowVideos(false)
                    .setSkipZeroSizeFiles(true)
                    .setMaxSelection(1)
                    .build()
            )
            startActivityForResult(intent1, 1001)
        } else {
            // The Loader dialog shows the raw gallery-permission resource. Its close callback is
            // left empty, so dismissing it simply leaves the screen as it was.
            Loader(this, "Need Gallery permission to access photos from phone")
                .permission(R.raw.galary_permission,
                    object : Loader.CloseClickListener {
                        override fun onCloseClick() {}
                    },
                    object : Loader.OkClickListener {
                        override fun onOkClick() {
                            Dexter.withContext(this@ProfileActivity)
                                .withPermissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                                .withListener(object : MultiplePermissionsListener {
                                    override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {
                                        // When any requested permission is denied, the flow ends
                                        // without a message.
                                        if (multiplePermissionsReport.areAllPermissionsGranted()) {
                                            val intent1 = Intent(activity, FilePickerActivity::class.java)
                                            intent1.putExtra(
                                                FilePickerActivity.CONFIGS, Configurations.Builder()
                                                    .setCheckPermission(true)
                                                    .setSelectedMediaFiles(null)
                                                    .enableImageCapture(true)
                                                    .setShowVideos(false)
                                                    .setSkipZeroSizeFiles(true)
                                                    .setMaxSelection(1)
                                                    .build()
                                            )
                                            startActivityForResult(intent1, 1001)
                                        }
                                    }

                                    override fun onPermissionRationaleShouldBeShown(
                                        list: List<PermissionRequest>,
                                        permissionToken: PermissionToken
                                    ) {
                                        // Continuing the token lets the system permission dialog
                                        // appear instead of cancelling the request.
                                        permissionToken.continuePermissionRequest()
                                    }
                                }).onSameThread().check()
                        }
                    })
        }
    }

    /**
     * Request 1001 is the photo picker and 1002 is any editor screen. Only a RESULT_OK result from
     * either has an effect.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            val mediaFileList = ArrayList<MediaFile?>()
            try {
                // A failed cast or a failed extra read is caught and shown as a toast. The list
                // then stays empty, so no upload starts.
                val selectedFiles =
                    data.getSerializableExtra(FilePickerActivity.MEDIA_FILES) as ArrayList<MediaFile?>?
                if (selectedFiles != null) mediaFileList.addAll(selectedFiles)
            } catch (ex: Exception) {
                Toast.makeText(this, "Problem while fetching file from storage", Toast.LENGTH_SHORT).show()
            }
            if (!mediaFileList.isEmpty()) {
                // Only the first selection is used, which matches the picker's limit of one file.
                uploadFile((mediaFileList[0])!!.path)
            }
        }
        if (requestCode == 1002
            && resultCode == RESULT_OK
        ) {
            // Reloading repeats both the profile and the documents requests.
            loadData()
        }
    }

    /**
     * Utils.getFile turns the picker path into a File through the content resolver. The limit is 9
     * * 1024 * 1024 = 9,437,184 bytes, so a file of exactly that size is still sent. Any exception
     * while preparing the request, including a null file, ends in the catch below with a toast.
     */
    private fun uploadFile(path: String) {
        try {
            val activity: Activity = this
            val file = Utils.getFile(path, contentResolver)
            if (file!!.length() > 9 * 1024 * 1024) {
                Toast.makeText(
                    this,
                    "You have selected file greater than 9 MB",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            // The MIME type is guessed from the file extension, so "photo.jpg" gives image/jpeg.
            // An unknown extension gives a null type, and the file part then carries no content
            // type.
            val attachmentFile =
                file.asRequestBody(URLConnection.guessContentTypeFromName(file.name)?.toMediaTypeOrNull())
            val requestFileName =
                file.getName().toRequestBody("text/plain".toMediaTypeOrNull())
            // The file length goes as plain text in decimal bytes, for example "204800" for a 200
            // KB file.
            val length = file.length().toString()
            val requestFileData = length.toRequestBody("text/plain".toMediaTypeOrNull())

            val call = Api.retrofitUpload.uploadAttachment(
                "https://upload-host.example/uploadImages",
                attachmentFile, requestFileName, requestFileData
            )

            // The progress loader is shown before the call is queued and hidden in both callbacks.
            findViewById<View>(R.id.pbLoader).visibility = View.VISIBLE
            call.enqueue(object : Callback<String?> {
                override fun onResponse(call: Call<String?>, response: Response<String?>) {
                    findViewById<View>(R.id.pbLoader).visibility = View.GONE
                    if (response.isSuccessful) {
                        // The response body is taken as the uploaded image's URL. It is shown in
                        // the logo right away, before uploadPrincipalImage saves it, so the new
                        // picture stays visible even if the save fails, until the next reload.
                        if (!TextUtils.isEmpty(response.body())) {
                            try {
                                Glide.with(activity).load(response.body()!!).thumbnail(0.6f)
                                    .into(findViewById<CircularImageView>(R.id.ivSchoolLogo))
                                uploadPrincipalImage(response.body()!!)
                            } catch (ex: Exception) {
                                Toast.makeText(
                                    this@ProfileActivity,
                                    "facing some issue while loading image try after some time",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else Toast.makeText(activity, "image not upladed", Toast.LENGTH_SHORT)
                            .show()
                    } else Toast.makeText(activity, "image not upladed", Toast.LENGTH_SHORT)
                        .show()
                }

                override fun onFailure(call: Call<String?>, t: Throwable) {
                    findViewById<View>(R.id.pbLoader).visibility = View.GONE
                    Toast.makeText(activity, "image not upladed", Toast.LENGTH_SHORT).show()
                    t.stackTrace
                }
            })
        } catch (e: Exception) {
            Toast.makeText(this, "image not upladed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Saves the uploaded image URL against the user id. A save that fails shows a toast.
     */
    private fun uploadPrincipalImage(body: String) {
        Api.retrofit.principalImage(
            SessionManager(this).getInt("USERID").toString(),
            body
        ).enqueue(object : Callback<MobileCheckResponse> {
            override fun onResponse(
                call: Call<MobileCheckResponse>,
                response: Response<MobileCheckResponse>
            ) {
                // A toast appears when the response is unsuccessful, the body is null or its
                // status is not true. A successful save shows nothing.
                if (!response.isSuccessful || response.body()?.status != true)
                    Toast.makeText(this@ProfileActivity, "image not saved", Toast.LENGTH_SHORT).show()
            }

            override fun onFailure(call: Call<MobileCheckResponse>, t: Throwable) {
                Toast.makeText(this@ProfileActivity, "image not saved", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
