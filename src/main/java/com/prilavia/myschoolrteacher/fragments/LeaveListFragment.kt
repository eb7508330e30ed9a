/*
 * Loads the signed-in user's leave records for one month of the current year and lists them.
 * onCreateView reads the month, then calls loadData once and again on each swipe-to-refresh.
 * loadData turns the spinner on and enqueues the request, and its callback turns the spinner off
 * and either fills the RecyclerView or shows the no-data animation. The month field is the only
 * state shared between these steps.
 */
package com.prilavia.myschoolrteacher.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.LeaveAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.LeaveListResponse
import com.prilavia.myschoolrteacher.utils.SessionManager
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeaveListFragment : Fragment() {
    /**
     * Set once in onCreateView and read by every loadData call, so a refresh asks for the same
     * month.
     */
    var month: Int = 0
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val ui = inflater.inflate(R.layout.fragment_student_attendance, container, false)
        // If arguments is null, the !! throws; if a bundle has no "key" entry, month becomes 0.
        month = arguments?.getInt("key", 0)!!
        loadData(ui)
        ui.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            loadData(ui)
        }
        return ui
    }

    private fun loadData(ui: View) {
        val sessionManager = SessionManager(context!!)
        ui.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        // Sends the session's "USERID" value, the month and the year read from the device clock at
        // request time, all as strings.
        Api.retrofit.loadLeaves(
            sessionManager.getInt("USERID").toString(),
            month.toString(),
            Calendar.getInstance().get(Calendar.YEAR).toString()
        )
            .enqueue(object : Callback<LeaveListResponse> {
                // The no-data animation is shown, but any list from an earlier load stays in the
                // RecyclerView behind it.
                override fun onFailure(call: Call<LeaveListResponse>, t: Throwable) {
                    ui.findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
                    ui.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                }

                override fun onResponse(
                    call: Call<LeaveListResponse>,
                    response: Response<LeaveListResponse>
                ) {
                    ui.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                    if (response.isSuccessful) {
                        // A null body or a null status throws here, and so does a null data list
                        // below.
                        if (response.body()!!.status!!) {
                            // Each successful load replaces both the adapter and the layout
                            // manager.
                            // The fragment may have been detached while the request was running
                            val adapter = LeaveAdapter(context ?: return, response.body()!!.data!!)
                            ui.findViewById<RecyclerView>(R.id.rvLeaveList).layoutManager =
                                LinearLayoutManager(context!!)
                            ui.findViewById<RecyclerView>(R.id.rvLeaveList).adapter = adapter
                            ui.findViewById<LottieAnimationView>(R.id.noData).visibility = View.GONE
                        } else {
                            // A false status shows the animation but keeps the previous adapter's
                            // items.
                            ui.findViewById<LottieAnimationView>(R.id.noData).visibility =
                                View.VISIBLE
                        }
                    } else {
                        ui.findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
                    }
                }
            })
    }

}
