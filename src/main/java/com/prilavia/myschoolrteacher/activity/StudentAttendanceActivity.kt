/*
 * Lets a teacher choose a class, then a division, then a subject from lists fetched from the
 * server, mark each student present or absent, and save the result. onCreate starts the class
 * request. Choosing a class fetches divisions. Choosing a division fetches the student list and
 * the subject list at the same time. Each choice is made in a single-choice dialog from Loader,
 * and the chosen items are kept in activity fields that later requests read. The student rows and
 * the adapter share the same StudentList objects, so switch changes edit the list that the save
 * button turns into JSON, and a successful save closes the activity.
 */
package com.prilavia.myschoolrteacher.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.mikhaellopez.circularimageview.CircularImageView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.ClassData
import com.prilavia.myschoolrteacher.pojo.ClassListResponse
import com.prilavia.myschoolrteacher.pojo.DivisionData
import com.prilavia.myschoolrteacher.pojo.DivisionListResponse
import com.prilavia.myschoolrteacher.pojo.MobileCheckResponse
import com.prilavia.myschoolrteacher.pojo.StudentList
import com.prilavia.myschoolrteacher.pojo.StudentListResponse
import com.prilavia.myschoolrteacher.pojo.SubjectData
import com.prilavia.myschoolrteacher.pojo.SubjectListResponse
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentAttendanceActivity : AppCompatActivity() {
    /**
     * Each of these lists is replaced by the matching set…Loader method when its chooser opens.
     */
    private var classData: List<ClassData>? = null
    private var divisionData: List<DivisionData>? = null
    private var subjectData: List<SubjectData>? = null
    /**
     * Set only by the choosers; a new class clears division and subject. Later requests read them
     * with !!, so they assume the matching choice was made first.
     */
    var selectedClass: ClassData? = null
    /**
     * Set when a division is picked, just before loadStudentData reads it with !!.
     */
    var selectedDivision: DivisionData? = null
    /**
     * Stays null until an item in the subject dialog is tapped; dismissing the dialog leaves it
     * null, and the save click checks for that.
     */
    var selectedSubject: SubjectData? = null

    /**
     * The class request starts as soon as the layout is set, and the back icon behaves like the
     * system back action.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_attendance)
        loadData()
        findViewById<View>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }


        })

    }

    /**
     * Shows a blocking loader and asks for the classes of the school and user stored in
     * SessionManager for today's date. Locale.ENGLISH keeps the year-month-day digits in one form
     * whatever the device language is.
     */
    private fun loadData() {
        val loader: Dialog = Loader(this, "loading class please wait").loading()
        Api.retrofit.loadClassList(
            SessionManager(this).getInt("SCHOOLID"),
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()),
            SessionManager(this).getInt("USERID")
        ).enqueue(object : Callback<ClassListResponse> {
            override fun onResponse(
                call: Call<ClassListResponse>,
                response: Response<ClassListResponse>
            ) {
                // The dialog is dismissed first, so it closes whichever branch follows.
                loader.dismiss()
                if (response.isSuccessful) {
                    // A successful HTTP reply can still carry status false, and then the server's
                    // error text is shown. The !! calls assume a body is present on success.
                    if (response.body()!!.status!!) {
                        setClassLoader(response.body()!!.data)
                    } else {
                        Loader(this@StudentAttendanceActivity, response.body()!!.error).warning()
                    }
                } else {
                    // A non-2xx reply gets the same message as a network failure.
                    Loader(this@StudentAttendanceActivity, "Could not connect to server").warning()
                }
            }

            override fun onFailure(call: Call<ClassListResponse>, t: Throwable) {
                loader.dismiss()
                Loader(this@StudentAttendanceActivity, "Could not connect to server").warning()
            }

        })
    }

    /**
     * Stores the list and rebinds the class view so a tap reopens this same list without fetching
     * again. It then opens the dialog at once, so the first reply pops up the chooser
     * automatically.
     */
    private fun setClassLoader(data: List<ClassData>?) {
        classData = data
        findViewById<View>(R.id.viewClass).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setClassLoader(data)
            }

        })

        // The label array has the same length and order as data, so the position returned by the
        // dialog indexes data directly; with three classes, tapping the second returns 1 and picks
        // data[1].
        val labels: Array<String?> = arrayOfNulls(data!!.size)
        for (i in labels.indices) {
            labels[i] = data.get(i).className
        }
        Loader(this).singleChoice(labels, object : Loader.OnItemClick {
            override fun onItemClick(position: Int) {
                selectedClass = data.get(position)
                findViewById<TextView>(R.id.tvClassName).setText(data.get(position).className)
                // The earlier division and subject belong to the earlier class.
                selectedDivision = null
                selectedSubject = null
                findViewById<TextView>(R.id.tvDivisionName).setText("Select division")
                findViewById<TextView>(R.id.tvSubject).setText("Select subject")
                // The divisions are fetched for the class just chosen, passed as the argument.
                loadDivisions(data.get(position))
            }

        })

    }

    /**
     * The parameter hides the field of the same name; the request uses the parameter's id, which
     * is the value just assigned to the field.
     */
    private fun loadDivisions(selectedClass: ClassData) {
        val loader: Dialog = Loader(this, "loading divisions please wait").loading()
        Api.retrofit.loadDivisionList(
            SessionManager(this).getInt("SCHOOLID"),
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()),
            SessionManager(this).getInt("USERID"),
            selectedClass.id!!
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
                        Loader(this@StudentAttendanceActivity, response.body()!!.error).warning()
                    }
                } else {
                    Loader(this@StudentAttendanceActivity, "Could not connect to server").warning()
                }
            }

            override fun onFailure(call: Call<DivisionListResponse>, t: Throwable) {
                loader.dismiss()
                Loader(this@StudentAttendanceActivity, "Could not connect to server").warning()
            }

        })

    }

    /**
     * Works like setClassLoader. Tapping the division view reopens the last division list, and
     * picking again reloads both the students and the subjects.
     */
    private fun setDivisionLoader(data: List<DivisionData>?) {
        divisionData = data
        findViewById<View>(R.id.viewDivision).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setDivisionLoader(data)
            }

        })

        val labels: Array<String?> = arrayOfNulls(data!!.size)
        for (i in labels.indices) {
            labels[i] = data.get(i).divisionName
        }
        Loader(this).singleChoice(labels, object : Loader.OnItemClick {
            override fun onItemClick(position: Int) {
                selectedDivision = data.get(position)
                findViewById<TextView>(R.id.tvDivisionName).setText(data.get(position).divisionName)
                // These two requests run in parallel with no order between them. Only the student
                // request shows a loading dialog, so the subject chooser can pop up while it is
                // still visible.
                loadStudentData()
                loadSubjectList()

            }

        })

    }

    /**
     * Subjects are requested by class and user only; the division is not sent. No loading dialog
     * is shown, and a failure only shows a warning.
     */
    private fun loadSubjectList() {
        Api.retrofit.androidTeacherSubjectList(
            SessionManager(this).getInt("SCHOOLID"),
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()),
            SessionManager(this).getInt("USERID"),
            selectedClass!!.id!!
        ).enqueue(object : Callback<SubjectListResponse> {
            override fun onResponse(
                call: Call<SubjectListResponse>,
                response: Response<SubjectListResponse>
            ) {
                if (response.isSuccessful) {
                    if (response.body()!!.status!!) {
                        setSubjectLoader(response.body()!!.data)
                    } else {
                        Loader(this@StudentAttendanceActivity, response.body()!!.error).warning()
                    }
                } else {
                    Loader(this@StudentAttendanceActivity, "Could not connect to server").warning()
                }
            }

            override fun onFailure(call: Call<SubjectListResponse>, t: Throwable) {
                Loader(this@StudentAttendanceActivity, "Could not connect to server").warning()
            }

        })

    }

    /**
     * Same pattern as the other choosers, with the subject row r1 as the view that reopens the
     * list.
     */
    private fun setSubjectLoader(data: List<SubjectData>?) {
        subjectData = data
        findViewById<View>(R.id.r1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setSubjectLoader(data)
            }

        })

        val labels: Array<String?> = arrayOfNulls(data!!.size)
        for (i in labels.indices) {
            labels[i] = data.get(i).subjectName
        }
        Loader(this).singleChoice(labels, object : Loader.OnItemClick {
            override fun onItemClick(position: Int) {
                selectedSubject = data.get(position)
                findViewById<TextView>(R.id.tvSubject).setText(data.get(position).subjectName)
            }

        })


    }

    /**
     * Needs both a class and a division chosen. It sends class, division, school and today's date,
     * but not the user id.
     */
    private fun loadStudentData() {
        val loader = Loader(this, "loading Student list please wait").loading()
        Api.retrofit.loadStudentList(
            selectedClass!!.id!!,
            selectedDivision!!.id!!,
            SessionManager(this).getInt("SCHOOLID"),
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
        ).enqueue(object : Callback<StudentListResponse> {
            override fun onResponse(
                call: Call<StudentListResponse>,
                response: Response<StudentListResponse>
            ) {
                loader.dismiss()
                if (response.isSuccessful) {
                    if (response.body()!!.status!!) {
                        // A status-true reply is expected to carry a non-null list; the adapter is
                        // rebuilt with it each time a division is picked.
                        setAdapter(response.body()!!.data!!)
                    } else {
                        Loader(this@StudentAttendanceActivity, response.body()!!.error).warning()
                    }
                } else {
                    Loader(this@StudentAttendanceActivity, "Could not connect to server").warning()
                }
            }

            override fun onFailure(call: Call<StudentListResponse>, t: Throwable) {
                loader.dismiss()
                Loader(this@StudentAttendanceActivity, "Could not connect to server").warning()
            }

        })

    }

    /**
     * Each call makes a new adapter and sets the save listener again, so the button always saves
     * the most recently loaded list.
     */
    private fun setAdapter(data: List<StudentList>) {
        val adapter = ListStudentListAdapter(this, data)
        findViewById<ListView>(R.id.rvStudent).adapter = adapter
        findViewById<Button>(R.id.btnSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The subject may still be loading, and a new class clears division and subject.
                if (selectedDivision == null || selectedSubject == null) {
                    Loader(this@StudentAttendanceActivity, "Select division and subject").warning()
                    return
                }
                // Disabling the button blocks a second submit while the request runs. Every
                // failure branch enables it again; on success it stays disabled because the
                // activity finishes.
                findViewById<Button>(R.id.btnSave).isEnabled = false
                // getListData returns the very list the row switches write into, so Gson
                // serializes the current statuses.
                val listData: List<StudentList?> = adapter.getListData()
                val loader: Dialog =
                    Loader(this@StudentAttendanceActivity, "saving data.. please wait..").loading()
                // The save stamp has date and time, while the list requests send only the date.
                // The class is chosen before any list shows; division and subject are checked above.
                Api.retrofit.saveStudentAttendance(
                    selectedClass!!.id!!,
                    selectedDivision!!.id!!,
                    SessionManager(this@StudentAttendanceActivity).getInt("SCHOOLID"),
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date()),
                    SessionManager(this@StudentAttendanceActivity).getInt("USERID"),
                    Gson().toJson(listData),
                    selectedSubject!!.id!!
                ).enqueue(object : Callback<MobileCheckResponse> {
                    override fun onResponse(
                        call: Call<MobileCheckResponse>,
                        response: Response<MobileCheckResponse>
                    ) {
                        loader.dismiss()
                        if (response.isSuccessful) {
                            if (response.body()!!.status!!) {
                                // A successful save closes the screen and goes back to the
                                // previous activity.
                                finish()
                            } else {
                                Loader(
                                    this@StudentAttendanceActivity,
                                    response.body()!!.error
                                ).warning()
                                findViewById<Button>(R.id.btnSave).isEnabled = true
                            }
                        } else {
                            Loader(
                                this@StudentAttendanceActivity,
                                "Could not connect to server"
                            ).warning()
                            findViewById<Button>(R.id.btnSave).isEnabled = true
                        }
                    }

                    override fun onFailure(call: Call<MobileCheckResponse>, t: Throwable) {
                        loader.dismiss()
                        findViewById<Button>(R.id.btnSave).isEnabled = true
                        Loader(this@StudentAttendanceActivity, "Could not connect to server").warning()
                    }

                })

            }
        })
    }

    /**
     * The layout resource passed to ArrayAdapter is 0 because getView inflates its own row layout
     * and never uses the adapter's resource.
     */
    class ListStudentListAdapter(
        private val ctx: Context,
        val data: List<StudentList>
    ) :
        ArrayAdapter<StudentList>(ctx, 0, data) {
        /**
         * Returns the constructor's list itself, the same objects whose status the switches
         * change.
         */
        fun getListData(): List<StudentList> {
            return data
        }

        override fun getItem(position: Int): StudentList {
            return data.get(position)
        }

        /**
         * The row position serves as the item id.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A new row is inflated on every call and convertView is ignored, so each row gets fresh
         * listeners and never keeps one from an earlier position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val v: View = LayoutInflater.from(ctx)
                .inflate(R.layout.view_student_attendance, parent, false)
            val switchView: Switch = v.findViewById<Switch>(R.id.switch1)
            val studName = v.findViewById<TextView>(R.id.studName)
            val rollNo = v.findViewById<TextView>(R.id.rollNo)
            val profilePic: CircularImageView = v.findViewById(R.id.profilePic)
            studName.setText(data[position].studName)
            rollNo.setText("Roll No: " + data[position].rollno)
            // With a null or empty picture URL, Glide is not called and the layout's own image
            // stays in place.
            if (!TextUtils.isEmpty(data.get(position).profilePic)) {
                Glide.with(ctx).load(data.get(position).profilePic).thumbnail(0.5f)
                    .placeholder(R.drawable.profile).into(profilePic)
            }
            // Status L locks the switch off. Any other value, including null, starts checked. The
            // when block below then sets A to unchecked, P to checked, and L to locked off again.
            if (data.get(position).status == "L") {
                switchView.isChecked = false
                switchView.isEnabled = false
            } else {
                switchView.isChecked = true
            }
            if (data.get(position).status != null) {
                when (data.get(position).status) {
                    "L" -> {
                        switchView.isChecked = false
                        switchView.isEnabled = false
                    }

                    "A" -> {
                        switchView.isChecked = false
                    }

                    "P" -> {
                        switchView.isChecked = true
                    }
                }
            }
            // A tap toggles the switch, which fires the checked-change listener below, and then
            // this click listener runs. It writes P or A to every entry that shares this row's
            // sudId.
            switchView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (switchView.isChecked && switchView.isEnabled) {
                        for (i in data.indices) {
                            // Entries with the same sudId all end up with the same status.
                            // Example: two entries with sudId 7 both become A when either row is
                            // switched off.
                            if (data.get(i).sudId == data.get(position).sudId) {
                                data.get(i).status = "P"
                            }
                        }
                    } else if (!switchView.isChecked && switchView.isEnabled) {
                        for (i in data.indices) {
                            if (data.get(i).sudId == data.get(position).sudId) {
                                data.get(i).status = "A"
                            }
                        }
                    }
                }
            })
            // This listener is set after the initial isChecked calls above, so those calls do not
            // write into data. Only later user changes set P or A.
            switchView.setOnCheckedChangeListener { compoundButton, isChecked ->
                if (isChecked && switchView.isEnabled) {
                    data.get(position).status = "P"
                } else if (!isChecked && switchView.isEnabled) {
                    data.get(position).status = "A"

                }
            }

            return v
        }
    }
}
