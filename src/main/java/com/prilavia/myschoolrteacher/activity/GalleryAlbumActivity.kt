/*
 * Lists the school's gallery albums in a two-column grid. onCreate calls loadData right away and
 * then wires the back button and pull-to-refresh, which repeats the same loadData. Each load reads
 * the school id from SessionManager and sends it as a string together with today's date. A
 * status-true reply replaces the grid's adapter, and every other outcome shows the noData
 * animation.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.GalleryAlbumAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.GalleryAlbumResponse
import com.prilavia.myschoolrteacher.utils.SessionManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GalleryAlbumActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_album)
        loadData()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }

        })
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
              loadData()
            }
        })
    }

    /**
     * The school id is read through a new SessionManager on every call rather than cached in a
     * field.
     */
    private fun loadData() {
        val manager = SessionManager(this@GalleryAlbumActivity)

        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        val simpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        // Unlike the exam list request, this endpoint takes the school id as a string, so the
        // stored integer is converted with toString(). The date uses the yyyy-MM-dd pattern with
        // Locale.ENGLISH.
        Api.retrofit.loadGalleryAlbum(manager.getInt("SCHOOLID").toString(),simpleDateFormat.format(Date()))
            .enqueue(object : Callback<GalleryAlbumResponse>{
                override fun onFailure(call: Call<GalleryAlbumResponse>, t: Throwable) {
                    findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                    findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
                }

                override fun onResponse(
                    call: Call<GalleryAlbumResponse>,
                    response: Response<GalleryAlbumResponse>
                ) {
                    findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                    if (response.isSuccessful){
                     if (response.body()!!.status!!){
                         // With a span count of 2, albums sit side by side, so five albums fill
                         // three rows and the last row is half full.
                         findViewById<RecyclerView>(R.id.rvTutorialAlbums).layoutManager = GridLayoutManager(this@GalleryAlbumActivity,
                             2)
                         findViewById<RecyclerView>(R.id.rvTutorialAlbums).adapter = GalleryAlbumAdapter(
                             this@GalleryAlbumActivity,
                             response.body()!!.data!!
                         )
                         // noData is hidden only after the adapter is installed, and data must be
                         // non-null whenever status is true.
                         findViewById<LottieAnimationView>(R.id.noData).visibility = View.GONE
                     }else{
                         findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
                     }
                    }else{
                        findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
                    }
                }

            })
    }
}
