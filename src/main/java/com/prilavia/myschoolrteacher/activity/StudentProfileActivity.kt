/*
 * Shows one student's profile. The student id comes from the launching intent, and the profile is
 * fetched by that id sent as a string. A good response fills the name, contact details, photo,
 * address, formatted member id, a horizontal document list and the blood group. Both back controls
 * call onBackPressed. A non-success HTTP code or a false status only closes the loading dialog and
 * shows no warning.
 */
package com.prilavia.myschoolrteacher.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mikhaellopez.circularimageview.CircularImageView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.DocumentAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.Documents
import com.prilavia.myschoolrteacher.pojo.StudentProfileResponse
import com.prilavia.myschoolrteacher.utils.Loader
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_profile)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // Extras must be present or the !! throws. If the USERID key is absent, Bundle.getInt
        // returns 0 and that id is requested.
        loadData(intent.extras!!.getInt("USERID"))
    }

    private fun loadData(userId: Int) {
        // The activity is kept as a plain reference so the anonymous callback can check
        // isDestroyed and pass it to Glide and Loader.
        val activity: Activity = this
        val loader = Loader(activity, "Loading data please wait").loading()
        Api.getRetrofit().loadStudentProfile(userId.toString()).enqueue(object : Callback<StudentProfileResponse>{
            override fun onResponse(
                call: Call<StudentProfileResponse>,
                response: Response<StudentProfileResponse>,
            ) {
                // A screen closed meanwhile has lost its windows; Glide refuses a destroyed activity.
                if (activity.isDestroyed) return
                loader.dismiss()
                // Only the branch where HTTP succeeds and status is true touches the views. The
                // other outcomes leave the layout text as it was.
                if(response.isSuccessful){
                    if(response.body()!!.status!!){
                        // First and last name are joined with one space, and both must be
                        // non-null.
                        findViewById<TextView>(R.id.tvPrincipalName).text = response.body()!!.data!!.studData!!.firstName!!+ " " + response.body()!!.data!!.studData!!.lastName!!
                        findViewById<TextView>(R.id.tvRole).text = "Member ID"
                        // TextUtils.isEmpty is true for both null and "", so a missing email keeps
                        // the layout's placeholder.
                        if (!TextUtils.isEmpty(response.body()!!.data!!.studData!!.emailid)){
                            findViewById<TextView>(R.id.tvEmailId).text = response.body()!!.data!!.studData!!.emailid!!
                        }
                        // The mobile number is required, and a null one throws.
                        findViewById<TextView>(R.id.tvMobileNo).text = response.body()!!.data!!.studData!!.mobileNo!!
                        if(!TextUtils.isEmpty(response.body()!!.data!!.studData!!.imgUrl)){
                            // thumbnail(0.6f) asks Glide to show a preview at 60 percent size
                            // while the full image loads.
                            Glide.with(activity).load(response.body()!!.data!!.studData!!.imgUrl).thumbnail(0.6f).into(findViewById<CircularImageView>(R.id.ivSchoolLogo))
                        }
                        // Joins address, city, state and country with commas, then a hyphen and
                        // the pin code, as in "A, B, C, D-E". In Kotlin string concatenation, any
                        // null part appears as the text "null".
                        var address = response.body()!!.data!!.studData!!.addName + ", " + response.body()!!.data!!.studData!!.city + ", " + response.body()!!.data!!.studData!!.state + ", " + response.body()!!.data!!.studData!!.country + "-" + response.body()!!.data!!.studData!!.pinCode
                        findViewById<TextView>(R.id.tvAddress).text = address
                        // %06d zero-pads the id to six digits, so id 42 is shown as "#S000042".
                        findViewById<TextView>(R.id.tvUserId).text = "#S"+String.format("%06d",response.body()!!.data!!.studData!!.id)
                        // The document list must be non-null, because setDocumentAdapter applies
                        // !! to it.
                        setDocumentAdapter(response.body()!!.data!!.studDocu)

                        if(!TextUtils.isEmpty(response.body()!!.data!!.studData!!.bloodGroup)){
                            findViewById<TextView>(R.id.textView8).text = response.body()!!.data!!.studData!!.bloodGroup
                        }
                    }
                }
            }

            // A failure closes the loader and warns; the views keep their layout defaults.
            override fun onFailure(call: Call<StudentProfileResponse>, t: Throwable) {
                if (activity.isDestroyed) return
                loader.dismiss()
                Loader(activity, "Could not connect to server").warning()
            }
        })
    }

    /**
     * Each call builds a new adapter and a horizontal, non-reversed layout, so the documents
     * scroll sideways.
     */
    private fun setDocumentAdapter(studDocu: List<Documents>?) {
        val adapter = DocumentAdapter(this,studDocu!!)
        findViewById<RecyclerView>(R.id.rvDocuments).layoutManager = LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.rvDocuments).adapter = adapter
    }
}
