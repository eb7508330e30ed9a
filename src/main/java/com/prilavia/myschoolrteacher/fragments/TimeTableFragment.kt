/*
 * Shows the periods for one weekday, fetching them from the server when the view is created and
 * again on each swipe-to-refresh. Both paths go through loadData. It reads the school id from the
 * session and sends it with the weekday, the user id and today's date. It then stops the spinner
 * and either attaches a new adapter or shows the empty-state animation.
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
import com.prilavia.myschoolrteacher.adapter.TeacherTimeTableAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.TimeTableResponce
import com.prilavia.myschoolrteacher.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One weekday's periods; week and userId are kept in the arguments, so the system can re-create the
 * fragment with them.
 */
class TimeTableFragment() : Fragment() {
    constructor(week: Int, userId: Int) : this() { arguments = Bundle().apply { putInt("week", week); putInt("userId", userId) } }
    /**
     * Both values are read from the arguments on every access rather than cached.
     */
    private val week get() = requireArguments().getInt("week")
    private val userId get() = requireArguments().getInt("userId")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ui = inflater.inflate(R.layout.fragment_time_table, container, false)
        loadData(ui)
        // The same view is passed back in, so a refresh reuses the list, the spinner and the
        // animation from this layout.
        ui.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener { loadData(ui) }
        return ui
    }

    private fun loadData(ui: View) {
        val recyclerView = ui.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val manager = SessionManager(requireContext())
        // Formatted with Locale.ENGLISH, so the date is sent as ASCII digits in a four-digit year,
        // month and day joined by hyphens, whatever the device locale.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
        val schoolId = manager.getInt("SCHOOLID")
        val refresh = ui.findViewById<SwipeRefreshLayout>(R.id.refresh)
        // Set by hand because the first call comes from onCreateView rather than a swipe; each
        // callback path turns it off again.
        refresh.isRefreshing = true
        Api.getRetrofit().getTeacherTimeTable(
            schoolId.toString(),
            week.toString(),
            userId.toString(),
            date
        ).enqueue(object : Callback<TimeTableResponce> {
            override fun onFailure(call: Call<TimeTableResponce>, t: Throwable) {
                refresh.isRefreshing = false
                // Only the animation is shown here; the list and any adapter set by an earlier
                // load stay in place.
                ui.findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
            }

            override fun onResponse(call: Call<TimeTableResponce>, response: Response<TimeTableResponce>) {
                refresh.isRefreshing = false
                if (response.isSuccessful) {
                    if (response.body()!!.getStatus()!!) {
                        // The fragment may have been detached while the request was running
                        if (context != null) {
                            val adapter = TeacherTimeTableAdapter(requireContext(), response.body()!!.getData()!!)
                            recyclerView.adapter = adapter
                            // Hidden only after the new adapter is attached, so an animation left
                            // from an earlier failed load is cleared.
                            ui.findViewById<LottieAnimationView>(R.id.noData).visibility = View.GONE
                        }
                    } else {
                        ui.findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
                    }
                } else {
                    ui.findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
                }
            }
        })
    }
}
