/*
 * Shows the timetable of one exam passed in by the launching screen. onCreate reads the exam from
 * the intent, shows its name as the title and loads the timetable at once, and the same loadData
 * runs again on each pull-to-refresh. Each load turns on the spinner and calls the timetable
 * endpoint. A status-true reply installs a fresh ExamTimeTableAdapter, and any other outcome shows
 * the noData animation.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.ExamTimeTableAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.ExamID
import com.prilavia.myschoolrteacher.pojo.ExamTimeTableResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExamTimeTableActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_time_table)
        // The launcher must put a Serializable ExamID under the key "ID", because this cast throws
        // if the extra is missing or of another type.
        val exam : ExamID = intent.getSerializableExtra("ID") as ExamID
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object :
            View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }

        })
        loadData(exam)
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
               loadData(exam)
            }

        })
        // examName must be non-null, because !! throws otherwise. At this point the first request
        // has only been enqueued, so the title appears before the reply arrives.
        findViewById<TextView>(R.id.tvSubjectName).text = exam.examName!!
    }

    private fun loadData(exam: ExamID) {
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        // exam.id must be non-null; classId is passed through as it is.
        Api.retrofit.loadExamTimeTable(exam.id!!,exam.classId).enqueue(object : Callback<ExamTimeTableResponse>{
            override fun onFailure(call: Call<ExamTimeTableResponse>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
            }

            override fun onResponse(
                call: Call<ExamTimeTableResponse>,
                response: Response<ExamTimeTableResponse>
            ) {
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                // Any reply turns the spinner off first. A non-2xx code, or a body whose status is
                // false, shows noData without clearing rows from an earlier successful load.
                if (response.isSuccessful){
                    if (response.body()!!.status!!){
                        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                        findViewById<LottieAnimationView>(R.id.noData).visibility = View.GONE
                        // The data list must be non-null whenever status is true.
                        val adapter =
                            ExamTimeTableAdapter(
                                this@ExamTimeTableActivity,
                                response.body()!!.data!!
                            )
                        findViewById<RecyclerView>(R.id.rvExamTimeTable).layoutManager =
                            LinearLayoutManager(this@ExamTimeTableActivity)
                        findViewById<RecyclerView>(R.id.rvExamTimeTable).adapter = adapter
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
