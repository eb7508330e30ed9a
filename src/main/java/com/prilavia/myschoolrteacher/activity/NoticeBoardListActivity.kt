package com.prilavia.myschoolrteacher.activity

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.fragments.NoticeBoardFragment
import com.prilavia.myschoolrteacher.pojo.Datum
import com.prilavia.myschoolrteacher.pojo.NoticeListResponce
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One tab per month of the current year. NoticeBoardFragment shows the list it is given (and loads
 * again only on a swipe), so every month's notices are loaded here before the tabs are built.
 */
class NoticeBoardListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_board_list)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        loadNotices()
    }

    private fun loadNotices() {
        val schoolId = SessionManager(this).getInt("SCHOOLID").toString()
        val year = Calendar.getInstance().get(Calendar.YEAR).toString()
        val notices = Array(12) { ArrayList<Datum>() }
        var pending = notices.size
        val loader = Loader(this, "Loading notices please wait..").loading()
        for (month in notices.indices) {
            // The server numbers months 1 to 12
            Api.retrofit.noticeList(schoolId, (month + 1).toString(), year, "teacher").enqueue(object : Callback<NoticeListResponce> {
                override fun onResponse(call: Call<NoticeListResponce>, response: Response<NoticeListResponce>) {
                    // A failed or empty month keeps its empty list, which the fragment shows as no data
                    if (response.isSuccessful && response.body()?.status == true) {
                        response.body()!!.data?.let { notices[month].addAll(it) }
                    }
                    if (--pending == 0) setPages(loader, notices)
                }

                override fun onFailure(call: Call<NoticeListResponce>, t: Throwable) {
                    if (--pending == 0) setPages(loader, notices)
                }
            })
        }
    }

    private fun setPages(loader: Dialog, notices: Array<ArrayList<Datum>>) {
        if (isDestroyed) return
        loader.dismiss()
        findViewById<ViewPager>(R.id.viewPager).adapter =
            StaffAttendanceActivity.MonthAdapter(supportFragmentManager) { NoticeBoardFragment(notices[it], it) }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))
        // Open on the current month
        findViewById<ViewPager>(R.id.viewPager).currentItem = Calendar.getInstance().get(Calendar.MONTH)
    }
}
