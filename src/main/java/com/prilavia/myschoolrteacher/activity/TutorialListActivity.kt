/*
 * Shows the items of one tutorial album that the launching intent passes in, fetched from the
 * server for the album id and the school id kept in the session. onCreate reads the album, starts
 * loadData, and wires up the back button, the title and pull-to-refresh, which reruns loadData
 * with the same values. loadData hands the list to setAdapter only on a successful response whose
 * status is true; any other outcome shows the empty-state animation. setAdapter registers a
 * download listener that asks for storage permissions, then queues the file with the system
 * DownloadManager.
 */
package com.prilavia.myschoolrteacher.activity

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.TutorialAlbumDataAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.TutorialAlbum
import com.prilavia.myschoolrteacher.pojo.TutorialAlbumData
import com.prilavia.myschoolrteacher.pojo.TutorialAlbumDataResponse
import com.prilavia.myschoolrteacher.utils.SessionManager
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TutorialListActivity : AppCompatActivity() {
    /**
     * Set just before each enqueue in a download click and not read anywhere else in this class.
     */
    var mgr: DownloadManager ?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial_list)
        val bundle = intent.extras
        // Requires the intent to carry a TutorialAlbum under the key "ID"; without it the later !!
        // unwraps throw.
        val data = bundle!!.getSerializable("ID") as TutorialAlbum?
        val sessionManager = SessionManager(this)
        val schoolId = sessionManager.getInt("SCHOOLID")
        loadData(data!!, schoolId)
        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener { onBackPressed() }
        val alertTitleTxt = findViewById<TextView>(R.id.alertTitle)
        // For example, tutorial "Algebra" with imgCount 12 gives the title "Algebra (12)".
        alertTitleTxt.text = data.tutorial.toString() + " (" + data.imgCount.toString() + ")"
        // Each refresh reuses the album and school id captured here instead of reading the intent
        // again.
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener { loadData(data, schoolId) }
    }

    private fun loadData(data: TutorialAlbum, schoolId: Int) {
        // The spinner is turned off in both callbacks, so it stops whether the call succeeds,
        // returns an error code or fails outright.
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        // Hiding the empty-state view first means it reappears only when this request ends without
        // data.
        findViewById<LottieAnimationView>(R.id.noData).visibility = View.GONE
        Api.getRetrofit().loadTutorialAlbumData(data.id!!, schoolId).enqueue(object : Callback<TutorialAlbumDataResponse?> {
            override fun onResponse(
                call: Call<TutorialAlbumDataResponse?>,
                response: Response<TutorialAlbumDataResponse?>
            ) {
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                // A non-2xx reply and a body with status false both lead to the empty-state
                // animation, and neither one detaches a list that is already shown.
                if (response.isSuccessful) {
                    val status: Boolean = response.body()!!.status!!
                    if (status) {
                        val tutorialAlbumData: List<TutorialAlbumData?> = response.body()!!.data!!
                        setAdapter(tutorialAlbumData, data)
                    } else findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
                } else findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
            }

            // Network errors and failures to parse the body arrive here instead of in onResponse.
            override fun onFailure(call: Call<TutorialAlbumDataResponse?>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
            }
        })
    }

    private fun setAdapter(tutorialAlbumData: List<TutorialAlbumData?>?, data: TutorialAlbum?) {
        // Null entries are dropped before the adapter sees the list, and every successful load
        // replaces both the adapter and the layout manager.
        val adapter = TutorialAlbumDataAdapter(this, tutorialAlbumData!!.filterNotNull())
        findViewById<RecyclerView>(R.id.videoList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.videoList).adapter = adapter
        adapter.setDownloadListener(object : TutorialAlbumDataAdapter.OnDownloadTutorial {
            override fun onDownloadClick(video: TutorialAlbumData) {
                // Both storage permissions are checked on every click, and the download goes ahead
                // only when all of them are granted.
                Dexter.withContext(this@TutorialListActivity)
                    .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    ).withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {
                            if (multiplePermissionsReport.areAllPermissionsGranted()) {
                                // Files go under MySchoolr/Tutorials/<album name> on external
                                // storage, and mkdirs creates any missing parent folders.
                                val path =
                                    Environment.getExternalStorageDirectory().path + "/MySchoolr/Tutorials/" + data!!.tutorial
                                val dir = File(path)
                                if (!dir.exists()) dir.mkdirs()

                                // the file name is the last segment of the URL
                                val segments = video.imgUrl!!.split("/").toTypedArray()
                                val uri = Uri.parse(video.imgUrl!!)
                                mgr = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                                // For an imgUrl such as "a/b/lesson1.mp4", the split gives three
                                // parts and index size-1 = 2 picks "lesson1.mp4", which serves as
                                // both the description and the destination file name. The request
                                // allows Wi-Fi and mobile data, including roaming, and enqueue
                                // returns at once while the system service downloads in the
                                // background.
                                mgr!!.enqueue(
                                    DownloadManager.Request(uri)
                                        .setAllowedNetworkTypes(
                                            DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
                                        )
                                        .setAllowedOverRoaming(true)
                                        .setTitle("MySchoolr|Tutorials")
                                        .setDescription("Downloading - " + segments[segments.size - 1])
                                        .setDestinationUri(Uri.fromFile(File(dir, segments[segments.size - 1])))
                                )

                                // The toast only confirms that the request was queued, not that
                                // the download finished.
                                Toast.makeText(
                                    this@TutorialListActivity,
                                    "Downloading file..",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(list: List<PermissionRequest?>?,token: PermissionToken) {
                            // Skips any custom explanation and lets the permission request go on
                            // to the system prompt.
                            token.continuePermissionRequest()
                        }

                    }).onSameThread().check()
            }
        })
    }
}
