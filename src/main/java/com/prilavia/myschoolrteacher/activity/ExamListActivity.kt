/*
 * Lets a teacher pick one of the school's classes and then lists that class's exams. onCreate
 * starts loadData, which fetches the class list for the stored school id, user id and today's date
 * while a modal loading dialog is shown. A successful reply goes to setClassLoader, which shows a
 * single-choice picker, and each pick calls loadExam to fill the exam RecyclerView. Both later
 * steps re-register their listeners on every call, so tapping r1 reopens the picker over the same
 * class list and pull-to-refresh reloads whichever class was picked last.
 */
package com.prilavia.myschoolrteacher.activity

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.ExamListAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.ClassData
import com.prilavia.myschoolrteacher.pojo.ClassListResponse
import com.prilavia.myschoolrteacher.pojo.ExamListResponse
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExamListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_list)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object :
            View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }

        })

         loadData()
    }



   /**
    * The dialog returned by loading() is kept so both callbacks can dismiss it before reporting. A
    * body with status false shows the server's error text, while a network failure or non-2xx
    * reply shows a fixed connection message.
    */
   private  fun loadData() {
        val loader: Dialog = Loader(activity = this@ExamListActivity,massage = "loading class please wait").loading()
        val sessionManager = SessionManager(this@ExamListActivity)
        // The date uses a four-digit year, then month and day, with Locale.ENGLISH, so the digits
        // stay ASCII whatever the device locale is.
        Api.retrofit.loadClassList(sessionManager.getInt("SCHOOLID"), SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()),sessionManager.getInt("USERID")).enqueue(object : Callback<ClassListResponse>{
            override fun onFailure(call: Call<ClassListResponse>, t: Throwable) {
                loader.dismiss()
                Loader(activity = this@ExamListActivity,massage = "Could not connect to server").warning()

            }

            override fun onResponse(
                call: Call<ClassListResponse>,
                response: Response<ClassListResponse>
            ) {
                loader.dismiss()
                if (response.isSuccessful){
                    if (response.body()!!.status!!){
                        setClassLoader(response.body()!!.data,sessionManager)

                    }else{
                        Loader(this@ExamListActivity,response.body()!!.error).warning()
                    }
                }else{
                    Loader(this@ExamListActivity,"Could not connect to server").warning()
                }
            }

        })
    }

    /**
     * data must be non-null, because data!! below throws otherwise. Setting r1's listener here
     * replaces any earlier one, so tapping it reopens this same list without another request.
     */
    private fun setClassLoader(
        data: List<ClassData>?,
        sessionManager: SessionManager
    ) {
        findViewById<RelativeLayout>(R.id.r1).setOnClickListener(object :
            View.OnClickListener{
            override fun onClick(view: View?) {
                setClassLoader(data,sessionManager)
            }

        })

        data!!
        // Picker labels follow the list order, so with three classes the array holds three names,
        // and choosing position 1 loads data[1].
        val classArrayList = Array(data.size){ i-> data[i].className}
        Loader(this).singleChoice(classArrayList,object : Loader.OnItemClick{

            
            override fun onItemClick(position: Int) {
                findViewById<TextView>(R.id.tvSubject).text = data[position].className
              loadExam(data[position],sessionManager)

            }

        })



    }

    /**
     * The refresh listener is replaced on every call and captures this classData, so a swipe
     * reloads the class currently shown; classData.id must be non-null. A failure, a non-2xx reply
     * or status false only shows the noData animation and leaves any earlier adapter in place.
     */
    private fun loadExam(classData: ClassData, sessionManager: SessionManager) {
       findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
           override fun onRefresh() {
               loadExam(classData,sessionManager)
           }

       })
        val simpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        Api.retrofit.loadExamList(classData.id!!,sessionManager.getInt("SCHOOLID"),simpleDateFormat.format(Date())).enqueue(object : Callback<ExamListResponse>{
            override fun onFailure(call: Call<ExamListResponse>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                findViewById<LottieAnimationView>(R.id.noData).visibility = View.VISIBLE
            }

            override fun onResponse(
                call: Call<ExamListResponse>,
                response: Response<ExamListResponse>
            ) {
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                if (response.isSuccessful){
                    if (response.body()!!.status!!){
                        findViewById<LottieAnimationView>(R.id.noData).visibility = View.GONE
                        // The class id is passed to the adapter together with the exam rows, and a
                        // new adapter and layout manager are set on every successful load.
                        val adapter =
                            ExamListAdapter(
                                this@ExamListActivity,
                                response.body()!!.data!!,classData.id!!
                            )
                        findViewById<RecyclerView>(R.id.rvExamList).layoutManager =
                            LinearLayoutManager(this@ExamListActivity)
                        findViewById<RecyclerView>(R.id.rvExamList).adapter = adapter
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
