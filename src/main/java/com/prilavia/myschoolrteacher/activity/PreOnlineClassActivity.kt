/*
 * Lets a teacher pick a class, then a division, then a subject, and start a video classroom for
 * that choice. Each pick fills the next list: the class list loads on create, a chosen class loads
 * its divisions, and a chosen division loads the subjects. The save button publishes the choice
 * under Online_Class in the Firebase database once camera and microphone permission are granted,
 * then opens OnlineClassActivity. When that activity returns, the published entry is removed using
 * the room code kept in online.
 */
package com.prilavia.myschoolrteacher.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.database.FirebaseDatabase
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.ClassData
import com.prilavia.myschoolrteacher.pojo.ClassListResponse
import com.prilavia.myschoolrteacher.pojo.DivisionData
import com.prilavia.myschoolrteacher.pojo.DivisionListResponse
import com.prilavia.myschoolrteacher.pojo.SubjectData
import com.prilavia.myschoolrteacher.pojo.SubjectListResponse
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PreOnlineClassActivity : AppCompatActivity() {
    /**
     * Set by the save button after permissions are granted and read in onActivityResult to find
     * the entry to delete, so it must outlive the launched activity.
     */
    var online:OnlineClassData?=null
    /**
     * Written to Firebase with setValue and passed in the intent as a Serializable extra, so its
     * properties form both the database record and the payload OnlineClassActivity receives.
     */
    class OnlineClassData : Serializable {
        var id:String?=null
        var className:String?=null
        var divName:String?=null
        var subjectName:String?=null
        var teacherName:String?=null
        var techerImage:String?=null
        /**
         * Built as "<school id>_<class id>_<division id>", so every subject room for one class and
         * division sits under the same database child.
         */
        var classDivToken:String?=null
        /**
         * The class and division token followed by "_<subject id>"; it is also copied into id and
         * sent as the conference name.
         */
        var roomCode:String?=null
    }
    /**
     * Filled in order by the three pickers; later steps read them with !!, so they depend on the
     * earlier picks.
     */
    var selectedClass:ClassData? = null
    var selectedDivision:DivisionData?=null
    var selectedSubject:SubjectData?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_online_class)
        loadData()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
    }
    /**
     * Each list request sends the school id and user id from the session plus today's date as
     * yyyy-MM-dd in English digits, so a different locale cannot change the date text.
     */
    private fun loadData(){
        val loader = Loader(this, "loading class please wait").loading()
        Api.getRetrofit().loadClassList(SessionManager(this).getInt("SCHOOLID"), SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()),
            SessionManager(this).getInt("USERID")).enqueue(object : Callback<ClassListResponse> {
            override fun onFailure(call: Call<ClassListResponse>, t: Throwable) {

                loader.dismiss()
                Loader(this@PreOnlineClassActivity, "Could not connect to server").warning()
            }

            override fun onResponse(
                call: Call<ClassListResponse>,
                response: Response<ClassListResponse>
            ) {
                // Unlike the failure path, this checks isShowing first, so a loader that is
                // already closed is not dismissed again.
                if (loader.isShowing) loader.dismiss()
                if (response.isSuccessful) {
                    // An HTTP success can still carry status false; then the server's error text
                    // is shown and no picker opens.
                    if (response.body()!!.status!!) {
                        setClassLoader(response.body()!!.data)
                    } else Loader(this@PreOnlineClassActivity, response.body()!!.error).warning()
                } else Loader(this@PreOnlineClassActivity, "Could not connect to server").warning()
            }
        })

    }


    private var classData:List<ClassData>?=null
    /**
     * Saves the list and rebinds the class row so tapping it reopens this same picker without
     * fetching again. Names are copied into an array at the same index as data, so the chosen
     * position maps straight back to its ClassData.
     */
    private fun setClassLoader(data:List<ClassData>?){
        classData = data
        findViewById<View>(R.id.viewClass).setOnClickListener { setClassLoader(data) }
        val array = arrayOfNulls<String>(data!!.size)
        for(i in data.indices) array[i] = data[i].className
        Loader(this).singleChoice(array,object :Loader.OnItemClick{
            override fun onItemClick(position: Int) {
                selectedClass = data[position]
                // The division and subject of an earlier class are not this class's
                selectedDivision = null
                selectedSubject = null
                findViewById<TextView>(R.id.tvClassName).text = data[position].className
                loadDivisions(data[position])
            }
        })
    }
    private var divisionData:List<DivisionData>?=null
    /**
     * Fetches divisions for the chosen class id and hands them to setDivisionLoader, which opens
     * the division picker.
     */
    private fun loadDivisions(cls: ClassData){
        val loader = Loader(this, "loading divisions please wait").loading()
        Api.getRetrofit().loadDivisionList(SessionManager(this).getInt("SCHOOLID"), SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()), SessionManager(this).getInt("USERID"),
        cls.id!!).enqueue(object : Callback<DivisionListResponse> {
            override fun onFailure(call: Call<DivisionListResponse>, t: Throwable) {

                loader.dismiss()
                Loader(this@PreOnlineClassActivity, "Could not connect to server").warning()
            }

            override fun onResponse(
                call: Call<DivisionListResponse>,
                response: Response<DivisionListResponse>
            ) {
                loader.dismiss()
                if (response.isSuccessful) {
                    if (response.body()!!.status!!) {
                        setDivisionLoader(response.body()!!.data)
                    } else Loader(this@PreOnlineClassActivity, response.body()!!.error).warning()
                } else Loader(this@PreOnlineClassActivity, "Could not connect to server").warning()
            }
        })

    }

    /**
     * Works like setClassLoader for divisions; a pick records the division and then requests the
     * subject list.
     */
    private fun setDivisionLoader(data:List<DivisionData>?){
        divisionData = data
        findViewById<View>(R.id.viewDivision).setOnClickListener { setDivisionLoader(data) }
        val array = arrayOfNulls<String>(data!!.size)
        for(i in data.indices) array[i] = data[i].divisionName
        Loader(this).singleChoice(array,object :Loader.OnItemClick{
            override fun onItemClick(position: Int) {
                selectedDivision = data[position]
                findViewById<TextView>(R.id.tvDivisionName).text = data[position].divisionName
                loadSubjectList()
            }
        })
    }
    private var subjectData:List<SubjectData>?=null
    /**
     * Shows no loader, and the request is keyed by the selected class id only, not the division.
     * It relies on selectedClass being set, which a class pick always does before divisions load.
     */
    private fun loadSubjectList(){

        Api.getRetrofit().androidTeacherSubjectList(SessionManager(this).getInt("SCHOOLID"),
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()),
            SessionManager(this).getInt("USERID"),
            selectedClass!!.id!!).enqueue(object : Callback<SubjectListResponse> {
            override fun onFailure(call: Call<SubjectListResponse>, t: Throwable) {
                Loader(this@PreOnlineClassActivity, "Could not connect to server").warning()
            }

            override fun onResponse(
                call: Call<SubjectListResponse>,
                response: Response<SubjectListResponse>
            ) {
                if (response.isSuccessful) {
                    if (response.body()!!.status!!) {
                        setSubjectLoader(response.body()!!.data)
                    } else Loader(this@PreOnlineClassActivity, response.body()!!.error).warning()
                } else Loader(this@PreOnlineClassActivity, "Could not connect to server").warning()
            }
        })
    }
    /**
     * Request code for the classroom launch; onActivityResult matches it before deleting the
     * published entry.
     */
    var VIDEO_CLASSROOM = 1234
    /**
     * Opens the subject picker and, as the last step of the chain, attaches the save listener.
     * This code sets that listener only after a subject list has arrived.
     */
    private fun setSubjectLoader(data:List<SubjectData>?){
        subjectData = data
        findViewById<RelativeLayout>(R.id.r1).setOnClickListener { setSubjectLoader(data) }
        val array = arrayOfNulls<String>(data!!.size)
        for(i in data.indices) array[i] = data[i].subjectName
        Loader(this).singleChoice(array,object :Loader.OnItemClick{
            override fun onItemClick(position: Int) {
                selectedSubject = data[position]
                findViewById<TextView>(R.id.tvSubject).text = data[position].subjectName
            }
        })
        // A class is chosen by now; a division and subject picked for it are needed too, and each is
        // dereferenced with !! once they are there.
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            if (selectedDivision == null || selectedSubject == null)
                return@setOnClickListener Loader(this@PreOnlineClassActivity, "Select division and subject").warning()
            // The first check's rationale callback continues the request at once, without showing
            // an explanation.
            Dexter.withContext(this@PreOnlineClassActivity).withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .withListener(object :MultiplePermissionsListener{
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        if(report.areAllPermissionsGranted()) {
                            online = OnlineClassData()
                            val session = SessionManager(this@PreOnlineClassActivity)
                            // For example, school 3, class 7, division 2 and subject 11 give a
                            // token of "3_7_2" and a room code of "3_7_2_11", written at
                            // Online_Class/school_3/3_7_2/3_7_2_11.
                            online!!.classDivToken = "${session.getInt("SCHOOLID")}_${selectedClass!!.id!!}_${selectedDivision!!.id!!}"
                            online!!.className = selectedClass!!.className
                            online!!.divName = selectedDivision!!.divisionName
                            online!!.subjectName = selectedSubject!!.subjectName!!
                            online!!.techerImage = session.getString("PROFILEPIC")
                            online!!.teacherName = session.getString("FIRSTNAME")
                            online!!.roomCode = "${online!!.classDivToken}_${selectedSubject!!.id}"
                            // The class is published under its room code, which also serves as its id
                            FirebaseDatabase.getInstance().getReference("Online_Class").child("school_${session.getInt("SCHOOLID")}")
                                    .child(online!!.classDivToken!!).child(online!!.roomCode!!).also { online!!.id = online!!.roomCode!! }.setValue(online)
                                .addOnSuccessListener {
                                    // Permissions are checked a second time after the write
                                    // succeeds. If they are not all granted now, the entry stays
                                    // published and no classroom opens.
                                    Dexter.withContext(this@PreOnlineClassActivity)
                                        .withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                                        .withListener(object : MultiplePermissionsListener {
                                            override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                                                if (report.areAllPermissionsGranted()) {
                                                    var intent =
                                                        Intent(
                                                            this@PreOnlineClassActivity,
                                                            OnlineClassActivity::class.java
                                                        )
                                                    // The whole OnlineClassData goes under "data", and
                                                    // the room code goes separately under
                                                    // "JitsiMeetConferenceOptions".
                                                    intent.putExtra("data", online)
                                                    intent.putExtra(
                                                        "JitsiMeetConferenceOptions",
                                                        online!!.roomCode
                                                    )
                                                    // Started for a result so that returning here
                                                    // triggers the cleanup in onActivityResult.
                                                    startActivityForResult(intent,VIDEO_CLASSROOM)
                                                }
                                            }

                                            // This inner check explains why the permissions are
                                            // needed and lets the user continue or cancel the
                                            // request.
                                            override fun onPermissionRationaleShouldBeShown(
                                                permissions: MutableList<PermissionRequest>,
                                                token: PermissionToken
                                            ) {
                                                AlertDialog.Builder(this@PreOnlineClassActivity)
                                                    .setCancelable(true)
                                                    .setPositiveButton(
                                                        "Continue",
                                                        { dialog, which -> token.continuePermissionRequest()})
                                                    .setNegativeButton(
                                                        "cancel",
                                                        { dialog, which -> token.cancelPermissionRequest() })
                                                    .setMessage("We need Camera and Mic permission to initiate video classrooms.\nIf you cancel will can enable permission from setting -> app manager")
                                                    .setTitle("Require permission").show()
                                            }
                                        }).onSameThread().check()
                                }.addOnFailureListener {
                                    // Only the database write failing leads here, and nothing is
                                    // launched.
                                    Toast.makeText(this@PreOnlineClassActivity,"Something went wrong.. try after some time..",Toast.LENGTH_SHORT).show()
                                }
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: MutableList<PermissionRequest>,
                        token: PermissionToken
                    ) {
                        token.continuePermissionRequest()
                    }

                }).onSameThread().check()
        }
    }

    /**
     * Deletes the entry at the same school, token and room path used when it was published. Any
     * result code triggers this, and the online guard skips it if no class was ever started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == VIDEO_CLASSROOM && online!=null){
            val session = SessionManager(this)
            FirebaseDatabase.getInstance().getReference("Online_Class").child("school_${session.getInt("SCHOOLID")}").child(online!!.classDivToken!!)
                .child(online!!.id!!).removeValue()
        }
    }
}
