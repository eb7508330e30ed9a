/*
 * Shows a scrollable list of people for the signed-in school, built either from the staff list or
 * from a student list narrowed by class and division. onCreate reads the "USERID" extra into
 * selection and picks one of two paths. The staff path makes one server call and maps each staff
 * entry into a StudentList row. The student path chains three calls: classes, then divisions for
 * the chosen class, then students for the chosen class and division, each step started from a pick
 * in a single-choice dialog. Both paths end in setAdapter.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.UserListAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.ClassData
import com.prilavia.myschoolrteacher.pojo.ClassListResponse
import com.prilavia.myschoolrteacher.pojo.DivisionData
import com.prilavia.myschoolrteacher.pojo.DivisionListResponse
import com.prilavia.myschoolrteacher.pojo.StaffListResponse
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

class UserListActivity : AppCompatActivity() {

    private lateinit var sessionManager: SessionManager
    /**
     * Holds the "USERID" extra so setAdapter can pass it to UserListAdapter once the asynchronous
     * load finishes.
     */
    private var selection = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_list)
        // The extras bundle must be present; a missing "USERID" key reads as 0, which takes the
        // student path.
        selection = intent.extras!!.getInt("USERID")
        sessionManager = SessionManager(this)
        // 1 lists staff, anything else lists students by class and division
        if (selection == 1) loadTeachers() else loadStudent()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
    }

    private fun loadTeachers() {
        // Staff are not filtered by class, so the class and division pickers are hidden.
        findViewById<ConstraintLayout>(R.id.classSection).visibility = View.GONE
        val activity = this@UserListActivity
        val loader = Loader(activity, "Loading staff list. Please wait").loading()
        // The school id is stored as an int in the session but sent as a string here, while the
        // student calls pass it as an int.
        Api.retrofit.staffList(sessionManager.getInt("SCHOOLID").toString()).enqueue(object : Callback<StaffListResponse> {
            override fun onFailure(call: Call<StaffListResponse>, t: Throwable) {
                // Every callback dismisses the progress dialog first, so it never stays up behind
                // a warning or the list.
                loader.dismiss()
                Loader(activity, "Could not connect to server. Try after some time.").warning()
            }

            override fun onResponse(
                call: Call<StaffListResponse>,
                response: Response<StaffListResponse>
            ) {
                loader.dismiss()
                if (response.isSuccessful) {
                    // A successful HTTP response is assumed to carry a body; a false status means
                    // the server answered but refused, so its own error text is shown.
                    if (response.body()!!.status) {
                        // Staff rows reuse the student row type so one adapter can show both; the
                        // name is first and last name joined by one space, e.g. "A" and "B" give
                        // "A B".
                        val studentList = ArrayList<StudentList>()
                        for (staff in response.body()!!.myData) {
                            val teacher = StudentList()
                            teacher.profilePic = staff.imgUrl
                            teacher.studName = staff.firstName + " " + staff.lastName
                            teacher.sudId = staff.id
                            studentList.add(teacher)
                        }
                        setAdapter(studentList)
                    } else {
                        Loader(activity, response.body()!!.error).warning()
                    }
                } else {
                    Loader(activity, "Could not connect to server. Try after some time.").warning()
                }
            }

        })
    }

    private fun loadStudent() {
        val loader = Loader(this@UserListActivity, "loading class please wait").loading()
        // Sends the school id, today's date as yyyy-MM-dd with English formatting, and the
        // logged-in user's id, each read from a new SessionManager rather than the field.
        Api.retrofit.loadClassList(
            SessionManager(this@UserListActivity).getInt("SCHOOLID"),
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()),
            SessionManager(this@UserListActivity).getInt("USERID")
        )
            .enqueue(object : Callback<ClassListResponse> {
                override fun onFailure(call: Call<ClassListResponse>, t: Throwable) {
                    loader.dismiss()
                    Loader(this@UserListActivity, "Could not connect to server").warning()
                }

                override fun onResponse(
                    call: Call<ClassListResponse>,
                    response: Response<ClassListResponse>
                ) {
                    loader.dismiss()
                    if (response.isSuccessful) {
                        if (response.body()!!.status!!) {
                            // The class list only fills a picker; nothing is listed until a class
                            // and then a division are chosen.
                            setClassLoader(response.body()!!.data)
                        } else {
                            Loader(this@UserListActivity, response.body()!!.error).warning()
                        }
                    } else {
                        Loader(this@UserListActivity, "Could not connect to server").warning()
                    }
                }

            })
    }

    private var classData: List<ClassData>? = null
    /**
     * Tapping the class row reopens this picker with the same list, so no new server call is made;
     * a null list fails at data!!.
     */
    private fun setClassLoader(data: List<ClassData>?) {
        classData = data
        findViewById<View>(R.id.viewClass).setOnClickListener { setClassLoader(data) }
        val array: Array<String> = data!!.map {
            it.className
        }.toTypedArray()
        Loader(this@UserListActivity).singleChoice(array, object : Loader.OnItemClick {
            override fun onItemClick(position: Int) {
                // position indexes the same list the names were built from, so the shown name and
                // the stored ClassData stay aligned.
                selectedClass = data[position]
                findViewById<TextView>(R.id.tvClassName).text = data[position].className
                loadDivisions(data[position])
            }
        })
    }

    /**
     * The parameter shadows the field of the same name; the picker has already set the field
     * before this call.
     */
    private fun loadDivisions(selectedClass: ClassData) {
        val loader = Loader(this@UserListActivity, "loading divisions please wait").loading()
        Api.retrofit.loadDivisionList(
            SessionManager(this@UserListActivity).getInt("SCHOOLID"),
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()),
            SessionManager(this@UserListActivity).getInt("USERID"),
            selectedClass.id!!
        )
            .enqueue(object : Callback<DivisionListResponse> {
                override fun onFailure(call: Call<DivisionListResponse>, t: Throwable) {
                    loader.dismiss()
                    Loader(this@UserListActivity, "Could not connect to server").warning()
                }

                override fun onResponse(
                    call: Call<DivisionListResponse>,
                    response: Response<DivisionListResponse>
                ) {
                    loader.dismiss()
                    if (response.isSuccessful) {
                        if (response.body()!!.status!!) {
                            setDivisionLoader(response.body()!!.data)
                        } else {
                            Loader(this@UserListActivity, response.body()!!.error).warning()
                        }
                    } else {
                        Loader(this@UserListActivity, "Could not connect to server").warning()
                    }
                }

            })
    }

    private var divisionData: List<DivisionData>? = null
    /**
     * These hold the current picks read by loadStudentData; picking a new class does not clear
     * selectedDivision, and the students reload only when a division is picked again.
     */
    var selectedClass: ClassData? = null
    var selectedDivision: DivisionData? = null
    /**
     * Follows the same pattern as setClassLoader, but a pick here loads the students directly.
     */
    private fun setDivisionLoader(data: List<DivisionData>?) {
        divisionData = data
        findViewById<View>(R.id.viewDivision).setOnClickListener { setDivisionLoader(data) }
        val array: Array<String> = data!!.map {
            it.divisionName
        }.toTypedArray()
        Loader(this@UserListActivity).singleChoice(array, object : Loader.OnItemClick {
            override fun onItemClick(position: Int) {
                selectedDivision = data[position]
                findViewById<TextView>(R.id.tvDivisionName).text = data[position].divisionName
                loadStudentData()
            }
        })
    }

    private fun loadStudentData() {
        val loader = Loader(this@UserListActivity, "loading Student list please wait").loading()
        // The arguments run class id, division id, school id, then date, unlike the two earlier
        // calls that start with the school id. Both ids are set, because this is only reached from
        // the division picker after a class was picked.
        Api.retrofit.loadStudentList(
            selectedClass?.id!!, selectedDivision?.id!!,
            SessionManager(this@UserListActivity).getInt("SCHOOLID"),
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()),

            )
            .enqueue(object : Callback<StudentListResponse> {
                override fun onFailure(call: Call<StudentListResponse>, t: Throwable) {
                    loader.dismiss()
                    Loader(this@UserListActivity, "Could not connect to server").warning()
                }

                override fun onResponse(
                    call: Call<StudentListResponse>,
                    response: Response<StudentListResponse>
                ) {
                    loader.dismiss()
                    if (response.isSuccessful) {
                        if (response.body()!!.status!!) {
                            // A true status with a null data list fails here at data!!.
                            setAdapter(response.body()!!.data!!)
                        } else {
                            Loader(this@UserListActivity, response.body()!!.error).warning()
                        }
                    } else {
                        Loader(this@UserListActivity, "Could not connect to server").warning()
                    }
                }

            })
    }

    /**
     * Each call builds a new adapter and layout manager, so a reload replaces the whole list
     * rather than updating it.
     */
    private fun setAdapter(data: List<StudentList>) {
        val adapter = UserListAdapter(this@UserListActivity, data, selection)
        findViewById<RecyclerView>(R.id.rvStudent).layoutManager =
            LinearLayoutManager(this@UserListActivity)
        findViewById<RecyclerView>(R.id.rvStudent).adapter = adapter
    }
}
