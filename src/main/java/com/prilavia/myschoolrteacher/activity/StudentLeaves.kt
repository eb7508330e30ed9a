/*
 * Lists the leave requests for the signed-in user and opens the detail screen for one of them.
 * loadData fetches the list with the session's USERID and switches between the RecyclerView and
 * the no-data animation. It runs on create, on pull-to-refresh and whenever a launched screen
 * returns. The adapter's view callback starts StudentLeaveDetailsActivity, which takes its leave
 * from the session rather than from the Intent.
 */
package com.prilavia.myschoolrteacher.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.adapter.StudentLeaveAdapter
import com.prilavia.myschoolrteacher.pojo.StudentLeavesResponse
import com.prilavia.myschoolrteacher.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentLeaves : AppCompatActivity() {
    /**
     * Set in onCreate before loadData, which reads USERID from it.
     */
    lateinit var session: SessionManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_leaves)
        session = SessionManager(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed(); }
        loadData()
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener { loadData() }
    }

    private fun loadData() {
        // Turned on at the start of each load; every callback branch turns it off again.
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        Api.retrofit.loadStudentLeaves(session.getInt("USERID")).enqueue(object : Callback<StudentLeavesResponse>{
            override fun onFailure(call: Call<StudentLeavesResponse>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
            }

            override fun onResponse(
                call: Call<StudentLeavesResponse>,
                response: Response<StudentLeavesResponse>
            ) {
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                if (response.isSuccessful) {
                    // A false body status, an unsuccessful HTTP code and a network failure all
                    // show the no-data animation. In those cases any adapter set by an earlier
                    // load stays attached.
                    if (response.body()!!.status!!) {
                        findViewById<LottieAnimationView>(R.id.noData).visibility = View.GONE
                        // A new layout manager and adapter are built on every successful load
                        // instead of updating the existing ones.
                        findViewById<RecyclerView>(R.id.rvLeaveList).layoutManager = LinearLayoutManager(this@StudentLeaves)
                        val adapter = StudentLeaveAdapter(this@StudentLeaves, response.body()!!.data!!)
                        findViewById<RecyclerView>(R.id.rvLeaveList).adapter = adapter
                        adapter.setOnViewLeave(object :StudentLeaveAdapter.OnViewLeave{
                            override fun onLeaveView() {
                                // The Intent carries no extras, and request code 1001 is not
                                // checked when the screen returns.
                                startActivityForResult(Intent(this@StudentLeaves,StudentLeaveDetailsActivity::class.java),1001)
                            }

                        })

                    } else {
                        findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE

                    }
                } else {
                    findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE

                }
            }

        })

    }

    /**
     * Reloads for any request and result code, so returning from the detail screen refreshes the
     * list even though that screen sets no result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loadData()
    }
}
