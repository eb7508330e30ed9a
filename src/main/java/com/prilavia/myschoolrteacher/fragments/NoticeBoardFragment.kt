/*
 * Shows a month's notices in a list built from the data it was created with, and on each
 * swipe-to-refresh asks the server again for that month and replaces the list with the reply. The
 * view and the refresh callback share the list, the empty-state animation and the refresh spinner.
 * After a refresh, every outcome stops the spinner and shows either the list or the animation, not
 * both. The request is sent only from the refresh listener, so the first display uses the stored
 * data and makes no network call.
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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.NoticeListAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.Datum
import com.prilavia.myschoolrteacher.pojo.NoticeListResponce
import com.prilavia.myschoolrteacher.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar

/**
 * The month's notices, kept as JSON in the arguments with the month, so the system can re-create the
 * fragment with them.
 */
class NoticeBoardFragment() : Fragment() {
    constructor(data: ArrayList<Datum>, month: Int) : this() {
        arguments = Bundle().apply { putString("data", Gson().toJson(data)); putInt("month", month) }
    }
    /**
     * Parsed once, on first access, from the JSON string in the arguments; the TypeToken carries
     * the element type Datum, which a plain class literal would lose to generic erasure.
     */
    val data: ArrayList<Datum> by lazy { Gson().fromJson<ArrayList<Datum>>(requireArguments().getString("data"), object : TypeToken<ArrayList<Datum>>() {}.type) }
    /**
     * Read from the arguments on each access; it is sent to the server plus one, so a stored 0
     * goes out as "1".
     */
    val month: Int get() = requireArguments().getInt("month")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_notice_board, container, false)
        val rvNoticeBoard = view.findViewById<RecyclerView>(R.id.rvNoticeBoard)
        // Created once per view, so every refresh from this view asks for the year that was
        // current when the view was built.
        val cal = Calendar.getInstance()
        val manager = SessionManager(requireContext())
        val noData = view.findViewById<LottieAnimationView>(R.id.noData)
        // Hidden by default and shown only when the list to display is empty.
        noData.visibility = View.GONE
        if (data.isNotEmpty()) {
            val adapter = NoticeListAdapter(requireContext(), data)
            rvNoticeBoard.layoutManager = LinearLayoutManager(requireActivity())
            rvNoticeBoard.adapter = adapter
        } else {
            noData.visibility = View.VISIBLE
        }
        val srlRefresh = view.findViewById<SwipeRefreshLayout>(R.id.srlRefresh)
        srlRefresh.setOnRefreshListener {
            // The school id comes from the session and the year from cal, and the role is fixed as
            // "teacher".
            Api.getRetrofit().noticeList(
                manager.getInt("SCHOOLID").toString(),
                (month + 1).toString(),
                cal[Calendar.YEAR].toString(),
                "teacher"
            ).enqueue(object : Callback<NoticeListResponce> {
                override fun onFailure(call: Call<NoticeListResponce>, t: Throwable) {
                    // The swipe gesture turns the spinner on by itself, so each callback path has
                    // to turn it off.
                    srlRefresh.isRefreshing = false
                    rvNoticeBoard.visibility = View.GONE
                    noData.visibility = View.VISIBLE
                }

                override fun onResponse(call: Call<NoticeListResponce>, response: Response<NoticeListResponce>) {
                    srlRefresh.isRefreshing = false
                    if (response.isSuccessful) {
                        if (response.body()!!.status!!) {
                            // The fragment may have been detached while the request was running
                            val adapter = NoticeListAdapter(context ?: return, response.body()!!.data!!)
                            rvNoticeBoard.layoutManager = LinearLayoutManager(requireActivity())
                            rvNoticeBoard.adapter = adapter
                            rvNoticeBoard.visibility = View.VISIBLE
                            noData.visibility = View.GONE
                        } else {
                            rvNoticeBoard.visibility = View.GONE
                            noData.visibility = View.VISIBLE
                        }
                    } else {
                        rvNoticeBoard.visibility = View.GONE
                        noData.visibility = View.VISIBLE
                    }
                }

            })
        }
        return view
    }
}
