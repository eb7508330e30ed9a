/*
 * Fetches the school's profile for the school id held in SessionManager and fills the logo, name,
 * address and days-until-expiry views from it. loadData runs on create and on every
 * pull-to-refresh, and its callback first turns the spinner off. It then fills the views only when
 * the HTTP call succeeded and the body's status is true. Errors while filling, and network
 * failures, end in a toast, and leaving the screen returns RESULT_OK to the caller.
 */
package com.prilavia.myschoolrteacher.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.mikhaellopez.circularimageview.CircularImageView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.SchoolData
import com.prilavia.myschoolrteacher.pojo.SchoolInfoResponce
import com.prilavia.myschoolrteacher.utils.SessionManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InstitudeProfileActivity : AppCompatActivity() {
    /**
     * Set only after a successful response with a true status; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var schoolData: SchoolData
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_institude_profile)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener{
            onBackPressed()
        }
        loadData()
        findViewById<SwipeRefreshLayout>(R.id.refresh)
            .setOnRefreshListener {
                loadData()
            }
    }
    /**
     * Back reports RESULT_OK every time, passing back the intent this activity was started with,
     * whether or not any load succeeded.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    private fun loadData() {
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        // Kept as a plain reference for Glide, because inside the anonymous Callback `this` refers
        // to the callback object.
        val activity: Activity = this
        Api.retrofit.loadSchoolInfo(SessionManager(this).getInt("SCHOOLID").toString())
            .enqueue(object : Callback<SchoolInfoResponce>{
                override fun onResponse(
                    call: Call<SchoolInfoResponce>,
                    response: Response<SchoolInfoResponce>
                ) {
                    findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                    // An unsuccessful HTTP code or a false status skips the whole block without
                    // any message; only the spinner stops.
                    if (response.isSuccessful){
                        if (response.body()!!.status!!){
                            // Any exception here, such as a null assertion on a missing field or
                            // an unparseable expiry string, is caught and shown as a toast; views
                            // and schoolData set before the failing step keep their new values.
                            try {
                                schoolData = response.body()!!.data!!
                                // The logo is loaded only for a non-empty URL, so an empty value
                                // leaves the layout's image in place; thumbnail(0.6f) first shows
                                // a version at 60% size.
                                if (!TextUtils.isEmpty(response.body()!!.data!!.logo)){
                                    Glide.with(activity).load(response.body()!!.data!!.logo)
                                        .thumbnail(0.6f)
                                        .into(findViewById<CircularImageView>(R.id.ivSchoolLogo))
                                }
                                findViewById<TextView>(R.id.tvInstName).text = response.body()!!.data!!.name
                                val add = response.body()!!.data!!.addId!!
                                // Joins the parts as name,city,state,country-pinCode with no
                                // spaces, e.g. N,C,S,K-P.
                                findViewById<TextView>(R.id.tvInstAddress).text = "${add.name},${add.city},${add.state},${add.country}-${add.pinCode}"
                                // The expiry string must be a month abbreviation, day and year,
                                // then 12-hour time with seconds and an AM/PM marker; when
                                // expiryDate is null the remaining-days text is left unchanged.
                                val sdf = SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.ENGLISH)
                                if (response.body()!!.data!!.expiryDate != null){
                                    val expDate: Date = sdf.parse(response.body()!!.data!!.expiryDate!!)!!
                                    // The difference is in milliseconds and TimeUnit truncates
                                    // toward zero, so 36 hours left shows "1 days" and an expiry
                                    // 36 hours past shows "-1 days".
                                    val diff = expDate.time - Date().time
                                    val day: Long = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
                                    findViewById<TextView>(R.id.tvRemainingDays).text ="$day days"

                                }


                            }catch (e: Exception){
                                Toast.makeText(this@InstitudeProfileActivity, "Problem loading data try after some time", Toast.LENGTH_SHORT).show()
                            }

                        }
                    }
                }

                override fun onFailure(call: Call<SchoolInfoResponce>, t: Throwable) {
                    findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                    Toast.makeText(this@InstitudeProfileActivity, "Problem loading data try after some time", Toast.LENGTH_SHORT).show()
                }

            })
    }
}
