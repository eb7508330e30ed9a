/*
 * Shows one student leave request, decoded from JSON held in the session's temp value, and lets
 * the teacher accept or reject it while it is still pending. A button tap posts the new status to
 * the server through Api.retrofit. At the same time, changeLeaveStatus reads the student's app
 * token from Firebase Realtime Database under app_token. When the server confirms the change and a
 * token has arrived by then, an FCM message titled "Leave Status" is sent to that token. Closing
 * the success dialog finishes the activity, so the list screen reloads.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.mikhaellopez.circularimageview.CircularImageView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.LeaveData
import com.prilavia.myschoolrteacher.pojo.MobileCheckResponse
import com.prilavia.myschoolrteacher.pojo.Notification
import com.prilavia.myschoolrteacher.pojo.NotificationData
import com.prilavia.myschoolrteacher.pojo.NotificationTokenResponce
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentLeaveDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_leave_details)

        val session = SessionManager(this)
        // The leave comes from session.temp; this screen reads no Intent extras.
        val leaveData = Gson().fromJson(session.temp, LeaveData::class.java)

        findViewById<TextView>(R.id.tvFromDate).text = leaveData.fromDate
        findViewById<TextView>(R.id.tvToDate).text = leaveData.tillDate
        var profilePic = ""
        // Glide is called only for a non-empty photo; otherwise the image view is left as
        // inflated.
        if (!TextUtils.isEmpty(leaveData.photo)){
            profilePic = leaveData.photo!!
            Glide.with(this)
                .load(profilePic)
                .thumbnail(0.6f)
                .into(findViewById<CircularImageView>(R.id.profile_pic))
        }
        // studName and reson are force-unwrapped, so leave JSON lacking either throws here.
        findViewById<TextView>(R.id.tvStaffName).text = leaveData.studName!!
        findViewById<TextView>(R.id.tvDecription).text = leaveData.reson!!

        /*if leave is not pending (or has no status) both img buttons will be hidden*/
        if (TextUtils.isEmpty(leaveData.status) || !leaveData.status!!.equals("pending", true)){
            findViewById<ImageButton>(R.id.btnAccept).visibility = View.GONE
            findViewById<ImageButton>(R.id.btnReject).visibility = View.GONE

        }

        // Both handlers pass the same leave id, subject and userDetailsId. Only the status text
        // differs, and it becomes both the server value and the notification body.
        findViewById<ImageButton>(R.id.btnReject).setOnClickListener {
            changeLeaveStatus(leaveData.id!!,"Rejected",leaveData.subject!!,leaveData.userDetailsId!!)

        }
        findViewById<ImageButton>(R.id.btnAccept).setOnClickListener {
            changeLeaveStatus(leaveData.id!!,"Accepted",leaveData.subject!!,leaveData.userDetailsId!!)

        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed(); }
    }


    /**
     * Two asynchronous calls start back to back and are not chained: the Firebase token read and
     * the Retrofit status update. The token is captured in to, which the Retrofit callback checks
     * later.
     */
    private fun changeLeaveStatus(id: Int, status: String,title:String,userDetailsId:Int) {
        var to :String? = null
        var myFirebase = FirebaseDatabase.getInstance().getReference("app_token")
        // Reads app_token/<userDetailsId> once. Each child value overwrites to, so with several
        // children the last one wins.
        myFirebase.child(userDetailsId.toString()).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                for (ds in snapshot.children) {
                    to = "${ds.value}"
                }
            }

            override fun onCancelled(error: DatabaseError) {
            }

        })

        // The loading dialog stays up until one of the Retrofit callbacks dismisses it.
        val loader = Loader(this, "Saving Status")
        val dialog =  loader.loading()
        Api.retrofit.changeLeaveStatus(id,status).enqueue(object : Callback<MobileCheckResponse> {
            override fun onFailure(call: Call<MobileCheckResponse?>, t: Throwable) {
                dialog.dismiss()
                Loader(this@StudentLeaveDetailsActivity, "Could not connect to server").warning()
            }

            override fun onResponse(call: Call<MobileCheckResponse?>, response: Response<MobileCheckResponse?>) {
                dialog.dismiss()
                if (response.isSuccessful){
                    // A successful HTTP reply whose body status is false only dismisses the
                    // dialog, with no message, and the screen stays open.
                    if (response.body()!!.status!!){
                        // to is non-null only if the Firebase read delivered a child before this
                        // response came back. Otherwise the status still changes, but no push is
                        // sent.
                        if (to!=null){
                            val data = NotificationData()
                            data.title = "Leave Status"
                            // Example: a leave with subject "Fever" that is accepted gives the
                            // body "Fever: Accepted".
                            data.body = "$title: $status"

                            val notification = Notification()
                            notification.data = data
                            notification.to = to!!

                            // The notification is posted straight to the FCM send URL. Both of its
                            // callbacks are empty, so its outcome does not affect the screen.
                            Api.retrofit.sendTockenNotification("https://fcm.googleapis.com/fcm/send",notification)
                                .enqueue(object : Callback<NotificationTokenResponce> {
                                    override fun onFailure(call: Call<NotificationTokenResponce>, t: Throwable) {

                                    }

                                    override fun onResponse(
                                        call: Call<NotificationTokenResponce>,
                                        response: Response<NotificationTokenResponce>
                                    ) {

                                    }

                                })
                        }
                        val loader = Loader(this@StudentLeaveDetailsActivity, "Leave status changed successfully")
                        // finish() runs only when the success dialog is closed. Control then
                        // returns to StudentLeaves, whose onActivityResult reloads the list.
                        loader.success(object : Loader.CloseClickListener{
                            override fun onCloseClick() {
                                finish()
                            }
                        })

                    }
                }
            }

        })

    }
}
