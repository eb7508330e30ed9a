/*
 * Walks the teacher through a three-step chain. First the classes are fetched and one is picked in
 * a single-choice dialog. Then that class's divisions are fetched and one is picked. Finally the
 * students of that class and division are fetched and shown in a vertical list. Each request shows
 * a loading dialog that both callbacks dismiss, and a failed or rejected request ends in a warning
 * dialog. The picks are kept in selectedClass and selectedDivision, so the student request depends
 * on the class being chosen before the division.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.StudentListAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.ClassData
import com.prilavia.myschoolrteacher.pojo.ClassListResponse
import com.prilavia.myschoolrteacher.pojo.DivisionData
import com.prilavia.myschoolrteacher.pojo.DivisionListResponse
import com.prilavia.myschoolrteacher.pojo.StudentList
import com.prilavia.myschoolrteacher.pojo.StudentListResponse
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentListActivity : AppCompatActivity() {

    /**
     * Holds the class list last passed to setClassLoader; it is replaced on every fetch.
     */
    private var classData: List<ClassData>? = null
    private var divisionData: List<DivisionData>? = null
    /**
     * Set only by the class chooser; loadStudentData reads its id, so it must be non-null before
     * students are requested.
     */
    var selectedClass: ClassData? = null

    /**
     * Set only by the division chooser and read by loadStudentData alongside selectedClass.
     */
    var selectedDivision: DivisionData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_list)

        // Starts the chain at once; the class chooser opens by itself when the response arrives,
        // with no tap needed.
        loadData()

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    private fun loadData() {
        // The dialog handle is kept so that either callback can close it before showing anything
        // else.
        val loader= Loader(this,"loading class please wait").loading()
        // School and user ids come from the session store. The date is today's, written as
        // four-digit year, two-digit month and two-digit day. Locale.ENGLISH keeps the digits
        // ASCII whatever the device language is.
        Api.getRetrofit().loadClassList(
            SessionManager(this).getInt("SCHOOLID"),
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()),
            SessionManager(this).getInt("USERID")
        ).enqueue(object : Callback<ClassListResponse> {
            override fun onResponse(
                call: Call<ClassListResponse>,
                response: Response<ClassListResponse>
            ) {
                loader.dismiss()
                if (response.isSuccessful) {
                    // Assumes every successful HTTP response has a body with a non-null status. A
                    // missing one makes the !! throw a NullPointerException.
                    if (response.body()!!.status!!) {
                        setClassLoader(response.body()!!.data)
                    } else {
                        // A false status shows the server's own error text rather than the generic
                        // connection message.
                        Loader(this@StudentListActivity, response.body()!!.error).warning()
                    }
                } else {
                    Loader(
                        this@StudentListActivity,
                        "Could not connect to server"
                    ).warning()
                }
            }

            override fun onFailure(call: Call<ClassListResponse>, t: Throwable) {
                loader.dismiss()
                Loader(
                    this@StudentListActivity,
                    "Could not connect to server"
                ).warning()
            }
        })
    }

    /**
     * Caches the list and points the class row at a chooser for the same list. It then builds the
     * name array and opens the single-choice dialog right away.
     */
    private fun setClassLoader(data: List<ClassData>?) {
        this.classData = data

        findViewById<View>(R.id.viewClass).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the row calls this method again with the captured list. This reopens the
                // chooser without a new request and reinstalls the same listener.
                setClassLoader(data)
            }
        })

        // The name array has the same length and order as data. For three classes, itemList[0..2]
        // are their names, so a chosen position indexes straight back into data. A null list
        // throws here.
        val itemList = arrayOfNulls<String>(data!!.size)
        for (i in data.indices) {
            itemList[i] = data[i].className
        }
        Loader(this@StudentListActivity).singleChoice(
            itemList,
            object : Loader.OnItemClick {
                override fun onItemClick(position: Int) {
                    selectedClass = data[position]
                    val view = findViewById<TextView>(R.id.tvClassName)
                    view.text = data[position].className
                    // A class pick always starts a fresh division request for that class's id.
                    loadDivisions(data[position])
                }
            }
        )
    }

    /**
     * The parameter shadows the selectedClass field. Its id must be non-null because of the !! in
     * the request.
     */
    private fun loadDivisions(selectedClass: ClassData) {
        val loader = Loader(
            this,
            "loading divisions please wait"
        ).loading()
        Api.getRetrofit().loadDivisionList(
            SessionManager(this).getInt("SCHOOLID"),
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()),
            SessionManager(this).getInt("USERID"), selectedClass.id!!
        ).enqueue(object : Callback<DivisionListResponse> {
            override fun onResponse(
                call: Call<DivisionListResponse>,
                response: Response<DivisionListResponse>
            ) {
                loader.dismiss()
                if (response.isSuccessful) {
                    if (response.body()!!.status!!) {
                        setDivisionLoader(response.body()!!.data)
                    } else {
                        Loader(this@StudentListActivity, response.body()!!.error).warning()
                    }
                } else {
                    Loader(
                        this@StudentListActivity,
                        "Could not connect to server"
                    ).warning()
                }
            }

            override fun onFailure(call: Call<DivisionListResponse>, t: Throwable) {
                loader.dismiss()
                Loader(
                    this@StudentListActivity,
                    "Could not connect to server"
                ).warning()
            }
        })
    }

    /**
     * Mirrors setClassLoader for divisions. The view named viewDivision reopens this chooser with
     * the last fetched list.
     */
    private fun setDivisionLoader(data: List<DivisionData>?) {
        this.divisionData = data

        findViewById<View>(R.id.viewDivision).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setDivisionLoader(data)
            }
        })

        val itemList = arrayOfNulls<String>(data!!.size)
        for (i in data.indices) {
            itemList[i] = data[i].divisionName
        }
        Loader(this@StudentListActivity).singleChoice(
            itemList,
            object : Loader.OnItemClick {
                override fun onItemClick(position: Int) {
                    selectedDivision = data[position]
                    val view = findViewById<TextView>(R.id.tvDivisionName)
                    view.text = data[position].divisionName

                    // Picking a division is what triggers the student request. By this point
                    // selectedClass was set by the earlier class pick.
                    loadStudentData()
                }
            }
        )
    }

    /**
     * Both selections must be non-null or the !! throws. This call sends class id, division id,
     * school id and date, with no user id.
     */
    private fun loadStudentData() {
        val loader= Loader(this,"loading Student list please wait").loading()
        Api.getRetrofit().loadStudentList(selectedClass?.id!!, selectedDivision?.id!!, SessionManager(this).getInt("SCHOOLID"),SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH).format(
            Date()
        )).enqueue(object : Callback<StudentListResponse> {
            override fun onResponse(
                call: Call<StudentListResponse>,
                response: Response<StudentListResponse>
            ) {
                loader.dismiss()
                if (response.isSuccessful) {
                    if (response.body()!!.status!!) {
                        // The student list itself must be non-null in a successful response.
                        setAdapter(response.body()!!.data!!)
                    } else {
                        Loader(this@StudentListActivity, response.body()!!.error).warning()
                    }
                } else {
                    Loader(
                        this@StudentListActivity,
                        "Could not connect to server"
                    ).warning()
                }
            }

            override fun onFailure(call: Call<StudentListResponse>, t: Throwable) {
                loader.dismiss()
                Loader(
                    this@StudentListActivity,
                    "Could not connect to server"
                ).warning()
            }
        })
    }

    /**
     * Builds a new adapter and layout manager on each load, so a later division pick replaces the
     * previous list entirely.
     */
    private fun setAdapter(data: List<StudentList>) {
        val adapter = StudentListAdapter(this, data)
        findViewById<RecyclerView>(R.id.rvStudent).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvStudent).adapter = adapter

    }
}
