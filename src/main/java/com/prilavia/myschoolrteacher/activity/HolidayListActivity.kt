/*
 * Shows the school's holiday list. loadData sends the school id stored in SessionManager and
 * today's date to the holiday endpoint. Its asynchronous callback either passes the returned list
 * to setAdapter or shows the noData animation. The SwipeRefreshLayout spinner is switched on
 * before each request and off in both callback paths, and pull-to-refresh repeats the same
 * request.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.airbnb.lottie.LottieAnimationView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.HolidayListAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.HolidayData
import com.prilavia.myschoolrteacher.pojo.HolidayListResponce
import com.prilavia.myschoolrteacher.utils.SessionManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HolidayListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_holiday_list)

        // The first load runs only after setContentView, so the views looked up in the callback
        // already exist.
        loadData()
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { onBackPressed() }
        findViewById<SwipeRefreshLayout>(R.id.refrest)
            .setOnRefreshListener{
                loadData()
            }
    }

    private fun loadData() {
        // Locale.ENGLISH keeps the digits Western whatever the device locale, so the server gets a
        // four-digit year, two-digit month and two-digit day joined by hyphens.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val cDate = Date()
        val fDate: String = formatter.format(cDate)
        findViewById<SwipeRefreshLayout>(R.id.refrest).isRefreshing = true
        Api.retrofit.loadHolodays(SessionManager(this).getInt("SCHOOLID").toString(), fDate)
            .enqueue(object : Callback<HolidayListResponce>{
                override fun onResponse(
                    call: Call<HolidayListResponce>,
                    response: Response<HolidayListResponce>
                ) {
                    findViewById<SwipeRefreshLayout>(R.id.refrest).isRefreshing = false
                    // The list is shown only when the HTTP call succeeded and the body's status
                    // flag is true; an unsuccessful HTTP code or a false status both lead to the
                    // noData animation.
                    if (response.isSuccessful){
                        if (response.body()!!.status!!){
                            setAdapter(response.body()!!.data!!)
                            findViewById<LottieAnimationView>(R.id.noData).visibility = View.GONE
                        }else{
                            findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
                        }
                    }else{
                        findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
                    }
                }

                // Network and conversion errors land here; a list set by an earlier successful
                // load stays in the RecyclerView beneath the animation.
                override fun onFailure(call: Call<HolidayListResponce>, t: Throwable) {
                    findViewById<SwipeRefreshLayout>(R.id.refrest).isRefreshing = false
                    findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
                }

            })
    }

    /**
     * Each call builds a fresh LinearLayoutManager and HolidayListAdapter, so a refresh replaces
     * the whole list rather than updating it.
     */
    private fun setAdapter(data: List<HolidayData>) {
        findViewById<RecyclerView>(R.id.holiday_list_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.holiday_list_rv).adapter = HolidayListAdapter(data, this)
    }
}
