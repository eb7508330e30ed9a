/*
 * Shows one month of attendance for the logged-in user as a list plus leave, hours and attendance
 * counters. onCreateView parses the user details stored as JSON in the session once. It then runs
 * loadData on creation and again on every swipe-to-refresh, reusing those details. loadData
 * requests the month in the current year, and its callback fills the list and counters. The
 * callback shows the empty animation on an unsuccessful response, a false status or a network
 * failure.
 */
package com.prilavia.myschoolrteacher.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.AttendanceResponce
import com.prilavia.myschoolrteacher.pojo.UserDetails
import com.prilavia.myschoolrteacher.utils.SessionManager
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * currentMonth is zero-based, as with Calendar.MONTH, and is sent to the API as month + 1. It is
 * kept in the arguments, so the system can re-create the fragment with it.
 */
class AttendanceFragment() : Fragment() {
    /**
     * Only this constructor sets the arguments; the system re-creates the fragment through the
     * no-arg constructor, which keeps the saved arguments.
     */
    constructor(currentMonth: Int) : this() { arguments = Bundle().apply { putInt("month", currentMonth) } }
    /**
     * Read on every access; requireArguments throws if the fragment was built with the no-arg
     * constructor and never given arguments.
     */
    private val currentMonth get() = requireArguments().getInt("month")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        val ui = inflater.inflate(R.layout.fragment_attendance, container, false)
        val gson = Gson()
        // context!! throws if the fragment is not attached, and temp!! throws if the session holds
        // no stored JSON.
        val details= gson.fromJson(SessionManager(context!!).temp!!, UserDetails::class.java)

        loadData(ui,details)

        ui.findViewById<SwipeRefreshLayout>(
            R.id.refresh).setOnRefreshListener { loadData(ui,details) }

        return ui
    }

    private fun loadData(ui: View, details: UserDetails) {
        val calendar: Calendar = Calendar.getInstance()
        val year: Int = calendar.get(Calendar.YEAR)
        // The spinner is turned on before each request; both onResponse and onFailure turn it off.
        ui.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        // The year is always taken from today's date, and the zero-based month is shifted, so
        // currentMonth 0 is sent as "1".
        Api.retrofit.getCompleteAttendance(details.id.toString(),
            (currentMonth + 1).toString(),
            year.toString(),
            "1").enqueue(object : Callback<AttendanceResponce> {
            override fun onResponse(call: Call<AttendanceResponce>, response: Response<AttendanceResponce>) {
                ui.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                // Declared before the loop so the finished count can be written to the counter
                // view after it.
                var leaveCount = 0
                if (response.isSuccessful){
                    // A successful HTTP response with a null body or null status throws here,
                    // outside the try below.
                    if (response.body()!!.status!!){
                        // When status is true but the staff list is null or empty, nothing is
                        // changed: counters, list and empty view keep their previous state.
                        if (response.body()!!.data!!.staff!=null &&
                            response.body()!!.data!!.staff!!.isNotEmpty()){
                            // Any exception is swallowed. The adapter may already be set while
                            // the counters stay stale.
                            try {
                                ui.findViewById<RecyclerView>(
                                    R.id.attendance_list_rv).layoutManager = LinearLayoutManager(context)
                                ui.findViewById<RecyclerView>(
                                    R.id.attendance_list_rv).adapter=
                                    AttendanceListAdapter(response.body()!!.data!!.staff!!, context!!, "")

                                val days = response.body()!!.data!!.staff!!
                                var attendance = 0
                                var totalMinutes = 0
                                // Present and half-day count as attendance, absent and leave as leave
                                for (pos in days.indices){
                                    if (days[pos].status.equals("p",true) ||
                                        days[pos].status.equals("hd",true)){
                                        attendance++
                                    } else if (days[pos].status.equals("a",true) ||
                                        days[pos].status.equals("l",true)){
                                        leaveCount++
                                    }

                                    // Minutes are summed for every row, whatever its status; a
                                    // row without minutes adds none.
                                    totalMinutes += days[pos].minutes ?: 0
                                }

                                ui.findViewById<TextView>(R.id.leaveCount).text = leaveCount.toString()
                                // Integer division drops partial hours, so 150 minutes shows as
                                // "2".
                                ui.findViewById<TextView>(R.id.hoursCount).text = (totalMinutes/60).toString()
                                ui.findViewById<TextView>(R.id.attendanceCount).text = attendance.toString()
                                // Reached only after the list and all three counters are set.
                                ui.findViewById<LottieAnimationView>(R.id.empty_tv).visibility = View.GONE
                            } catch (e : Exception){}
                        }
                    } else{
                        // A later load with staff rows hides the empty view again.
                        ui.findViewById<LottieAnimationView>(R.id.empty_tv).visibility = View.VISIBLE
                    }
                } else{
                    ui.findViewById<LottieAnimationView>(R.id.empty_tv).visibility = View.VISIBLE
                }
            }

            // Covers network or conversion failures; the counters and list keep whatever an
            // earlier load showed.
            override fun onFailure(call: Call<AttendanceResponce>, t: Throwable) {
                ui.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                ui.findViewById<LottieAnimationView>(R.id.empty_tv).visibility = View.VISIBLE
            }
        })
    }

}
