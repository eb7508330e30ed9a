/*
 * Lets a teacher pick one of their classes and browse that class's tutorial albums in a two-column
 * grid. onCreate starts loadData, which asks the server for the class list for the session's
 * school and user on today's date. A successful reply hands the list to setClassLoader, which
 * shows a single-choice dialog. Picking a class writes its name to the header and calls loadTut,
 * which fetches the albums and either fills the grid or shows the no-data animation. Once the list
 * has loaded, tapping the header reopens the dialog with the same list, and pulling to refresh
 * reloads the class picked last.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.airbnb.lottie.LottieAnimationView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.TutorialAlbumAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.ClassData
import com.prilavia.myschoolrteacher.pojo.ClassListResponse
import com.prilavia.myschoolrteacher.pojo.TutorialAlbumResponse
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TutorialGalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial_gallery)
        loadData()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
    }

    private fun loadData() {
        // The blocking loader is dismissed first in both callbacks, so it goes away whether the
        // call answers or fails.
        val loader = Loader(this, "loading class please wait").loading()
        val sessionManager = SessionManager(this)
        // The date sent is today's, formatted yyyy-MM-dd with an English locale, so the digits
        // stay ASCII whatever the device locale is.
        Api.retrofit.loadClassList(
                sessionManager.getInt("SCHOOLID"),
                SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()),
                sessionManager.getInt("USERID")
        ).enqueue(object : Callback<ClassListResponse?> {
            override fun onResponse(call: Call<ClassListResponse?>, response: Response<ClassListResponse?>) {
                loader.dismiss()
                // Only a successful HTTP reply is read. Inside it, the body's status flag chooses
                // between showing the classes and showing the server's error text as a warning.
                if (response.isSuccessful) {
                    if (response.body()!!.status!!)
                        setClassLoader(response.body()!!.data, sessionManager)
                    else
                        Loader(this@TutorialGalleryActivity, response.body()!!.error).warning()
                } else
                    Loader(this@TutorialGalleryActivity, "Could not connect to server").warning()
            }

            override fun onFailure(call: Call<ClassListResponse?>, t: Throwable) {
                loader.dismiss()
                Loader(this@TutorialGalleryActivity, "Could not connect to server").warning()
            }
        })
    }

    private fun setClassLoader(data: List<ClassData>?, sessionManager: SessionManager) {
        // The header click handler is set here, only once data exists, and it captures this same
        // list, so reopening the picker does not query the server again.
        findViewById<RelativeLayout>(R.id.r1).setOnClickListener { setClassLoader(data, sessionManager) }
        // The dialog labels are the class names in server order, so a chosen position indexes
        // straight back into data.
        val classList = Array(data!!.size) { i ->
            data[i].className
        }
        Loader(this).singleChoice(classList, object : Loader.OnItemClick {
            override fun onItemClick(position: Int) {
                findViewById<TextView>(R.id.tvSubject).text = data[position].className
                loadTut(data[position], sessionManager)
            }
        })
    }

    private fun loadTut(classData: ClassData, sessionManager: SessionManager) {
        // Each call replaces the refresh handler, so a pull always reloads the class picked last.
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener { loadTut(classData,sessionManager) }
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        // Unlike the class list call, the school and class ids are sent here as strings.
        Api.retrofit.loadTutorialAlbum(
                sessionManager.getInt("SCHOOLID").toString(),
                classData.id!!.toString(),
                simpleDateFormat.format(Date())
        ).enqueue(object : Callback<TutorialAlbumResponse?>{
            override fun onResponse(
                    call: Call<TutorialAlbumResponse?>,
                    response: Response<TutorialAlbumResponse?>
            ) {
                // The spinner is cleared on every outcome before the result is handled.
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                if(response.isSuccessful){
                    // A false status is treated like having no albums and reveals the no-data
                    // animation.
                    if(response.body()!!.status!!){
                        findViewById<RecyclerView>(R.id.rvTutorialAlbums).layoutManager =
                                GridLayoutManager(this@TutorialGalleryActivity, 2)
                        findViewById<RecyclerView>(R.id.rvTutorialAlbums).adapter =
                                TutorialAlbumAdapter(this@TutorialGalleryActivity, response.body()!!.data!!)
                        findViewById<LottieAnimationView>(R.id.noData).visibility = View.GONE
                    }else{
                        findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
                    }
                }else
                    findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
            }

            override fun onFailure(call: Call<TutorialAlbumResponse?>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
            }

        })


    }


}
