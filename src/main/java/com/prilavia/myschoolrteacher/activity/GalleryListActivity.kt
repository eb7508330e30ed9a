/*
 * Fetches the items of one gallery album and shows them in a two-column grid, with All, Images and
 * Video buttons that filter the list. onCreate reads the album from the intent and calls loadData,
 * and the swipe-refresh gesture calls loadData again. When the reply has a true status, loadData
 * passes the list to setAdapter. setAdapter binds the three buttons to that list and then shows
 * the whole list. Each button press builds a new adapter from a filtered copy and swaps the solid
 * and border backgrounds, so only the pressed button looks selected.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.GalleryAlbumDataAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.GalleryAlbum
import com.prilavia.myschoolrteacher.pojo.GalleryAlbumData
import com.prilavia.myschoolrteacher.pojo.GalleryAlbumDataResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.Locale

class GalleryListActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_list)

        // The extras bundle must exist and its "ID" entry must hold a GalleryAlbum; otherwise the
        // !! or the cast throws and the screen never opens.
        val album = intent.extras!!.getSerializable("ID") as GalleryAlbum
        loadData(album)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.alertTitle).text = album.albumName

        // A refresh fetches the same album again, and a successful reply runs setAdapter again,
        // which resets the filter to All.
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            loadData(album)
        }
    }

    private fun loadData(album: GalleryAlbum) {
        // Each load shows the spinner and hides the empty-state animation. A failure, an error code
        // or a false status shows that animation again.
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        findViewById<LottieAnimationView>(R.id.noData).visibility = View.GONE
        // album.id must be non-null. The request is queued asynchronously, and every outcome below
        // turns the spinner off.
        Api.retrofit.loadTGalleryAlbumData(album.id!!).enqueue(object : Callback<GalleryAlbumDataResponse> {
            override fun onFailure(call: Call<GalleryAlbumDataResponse>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
            }

            override fun onResponse(
                call: Call<GalleryAlbumDataResponse>,
                response: Response<GalleryAlbumDataResponse>
            ) {
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                // A non-success code or a false status shows the empty state and keeps the list
                // already on screen. On success, body and status must be non-null, and data must be
                // too when status is true.
                if (response.isSuccessful){
                    if (response.body()!!.status!!){
                        setAdapter(response.body()!!.data!!)
                    }else{
                        findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
                    }
                }else{
                    findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
                }
            }
        })
    }

    private fun setAdapter(data:List<GalleryAlbumData>) {
        // This runs after every successful load and replaces the layout manager and all three
        // click listeners, so the buttons always filter the most recently fetched list.
        findViewById<RecyclerView>(R.id.videoList).layoutManager = GridLayoutManager(this,2)
        findViewById<Button>(R.id.btnAll).setOnClickListener {
            val adapter = GalleryAlbumDataAdapter(this,data)
            findViewById<RecyclerView>(R.id.videoList).adapter = adapter
            findViewById<Button>(R.id.btnAll).background = getDrawable(R.drawable.button_roud_solid)
            findViewById<Button>(R.id.btnImages).background = getDrawable(R.drawable.button_roud_border)
            findViewById<Button>(R.id.btnVideo).background = getDrawable(R.drawable.button_roud_border)
        }
        // An item counts as an image when its lowercased imgUrl contains ".jpeg", ".jpg", ".png"
        // or ".gif" anywhere, not only at the end. For example, "a/Photo.JPG?x=1" is kept. A null
        // imgUrl throws.
        findViewById<Button>(R.id.btnImages).setOnClickListener {
            val temp:ArrayList<GalleryAlbumData> = arrayListOf()
            data.forEach{
                if (!(it.imgUrl!!.lowercase(Locale.getDefault()).contains(".jpeg") || it.imgUrl!!.lowercase(Locale.getDefault()).contains(".jpg") || it.imgUrl!!.lowercase(Locale.getDefault()).contains(".png") || it.imgUrl!!.lowercase(Locale.getDefault()).contains(".gif"))){
                    // video
                }else{
                    temp.add(it)
                }
            }
            val adapter = GalleryAlbumDataAdapter(this,temp)
            findViewById<RecyclerView>(R.id.videoList).adapter = adapter
            findViewById<Button>(R.id.btnAll).background = getDrawable(R.drawable.button_roud_border)
            findViewById<Button>(R.id.btnImages).background = getDrawable(R.drawable.button_roud_solid)
            findViewById<Button>(R.id.btnVideo).background = getDrawable(R.drawable.button_roud_border)
        }
        // This is the exact complement of the Images filter, so every item matching none of the
        // four extensions lands here. For example, "clip.mp4" or a URL with no extension at all
        // ends up in this list.
        findViewById<Button>(R.id.btnVideo).setOnClickListener {
            val temp:ArrayList<GalleryAlbumData> = arrayListOf()
            data.forEach{
                // video
                if (!(it.imgUrl!!.lowercase(Locale.getDefault()).contains(".jpeg") || it.imgUrl!!.lowercase(Locale.getDefault()).contains(".jpg") || it.imgUrl!!.lowercase(Locale.getDefault()).contains(".png") || it.imgUrl!!.lowercase(Locale.getDefault()).contains(".gif"))){
                    temp.add(it)
                }
            }
            val adapter = GalleryAlbumDataAdapter(this,temp)
            findViewById<RecyclerView>(R.id.videoList).adapter = adapter
            findViewById<Button>(R.id.btnAll).background = getDrawable(R.drawable.button_roud_border)
            findViewById<Button>(R.id.btnImages).background = getDrawable(R.drawable.button_roud_border)
            findViewById<Button>(R.id.btnVideo).background = getDrawable(R.drawable.button_roud_solid)
        }
        // After each load the grid shows the full list with All styled as selected, which is the
        // same state the All button produces.
        val adapter = GalleryAlbumDataAdapter(this,data)
        findViewById<RecyclerView>(R.id.videoList).adapter = adapter
        findViewById<Button>(R.id.btnAll).background = getDrawable(R.drawable.button_roud_solid)
        findViewById<Button>(R.id.btnImages).background = getDrawable(R.drawable.button_roud_border)
        findViewById<Button>(R.id.btnVideo).background = getDrawable(R.drawable.button_roud_border)
    }

}
