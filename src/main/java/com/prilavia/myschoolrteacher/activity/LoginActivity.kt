/*
 * Sign-in runs as a chain of two asynchronous calls. The login tap checks the typed number,
 * teacherLogin asks the school server, and only a true status with data leads sendOtp to post the
 * SMS through PlivoApi; then the OTP screen is started for a result. Each step shows a Loader
 * dialog, and its callback dismisses it first on both failure and response. The session's temp
 * slot carries the LoginData, stamped with the chosen dial code and the typed number, to the next
 * screen.
 */
package com.prilavia.myschoolrteacher.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.SpinnerAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.api.PlivoApi
import com.prilavia.myschoolrteacher.pojo.LoginResponse
import com.prilavia.myschoolrteacher.pojo.PlivoResponce
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The launcher: a signed-in teacher goes straight to Home; otherwise the mobile number is checked
 * with teacherLogin, the OTP goes out by SMS and OtpVerificationActivity asks for it.
 */
class LoginActivity : AppCompatActivity() {

    // "dialCode,countryCode" entries for SpinnerAdapter
    private val countries = arrayOf("91,IN", "971,AE", "966,SA", "974,QA", "977,NP", "1,US", "44,GB")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = SessionManager(this)
        // A stored session skips the layout entirely, and the return keeps the rest of onCreate
        // from running on an activity that is already finishing.
        if (session.isLoggedIn()) {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_login)
        val spinner = findViewById<Spinner>(R.id.spCountry)
        spinner.adapter = SpinnerAdapter(this, countries, R.layout.spinner_layout)

        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            // Because of the trim, a number made only of spaces counts as empty and gets the
            // warning.
            val mobile = findViewById<EditText>(R.id.etMobile).text.toString().trim()
            if (TextUtils.isEmpty(mobile)) {
                Loader(this, "Please enter your mobile number").warning()
                return@setOnClickListener
            }
            // The dial code is the part of the entry before the comma, so "971,AE" gives "971".
            val dialCode = (spinner.selectedItem as String).split(",")[0]
            login(session, dialCode, mobile)
        }
    }

    private fun login(session: SessionManager, dialCode: String, mobile: String) {
        val activity = this
        val dialog = Loader(activity, "Checking your number. Please wait").loading()
        Api.retrofit.teacherLogin(mobile).enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                dialog.dismiss()
                Loader(activity, "Could not connect to server. Try after some time").warning()
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                dialog.dismiss()
                // Retrofit gives no body for a non-success HTTP reply, so that case shows the same
                // message as a network failure.
                val body = response.body()
                if (body == null) {
                    Loader(activity, "Could not connect to server. Try after some time").warning()
                } else if (body.status == true && body.data != null) {
                    val data = body.data!!
                    data.dialCode = dialCode
                    data.mobile = mobile
                    // OtpVerificationActivity reads the LoginData from temp
                    session.temp = Gson().toJson(data)
                    // The number goes out as dial code plus mobile with no separator: "91" and
                    // "9876543210" give "919876543210".
                    sendOtp("$dialCode$mobile", data.otp.toString())
                } else {
                    Loader(activity, body.error).warning()
                }
            }
        })
    }

    // The same words as OtpVerificationActivity's resend
    private fun sendOtp(to: String, otpText: String) {
        val activity = this
        val body = "$otpText is OTP for validation with MySchoolr. Do not share with anyone."
        val dialog = Loader(activity, "Sending verification SMS. Please wait").loading()
        PlivoApi.retrofit.sendSMSOtp(to, body).enqueue(object : Callback<PlivoResponce> {
            override fun onFailure(call: Call<PlivoResponce>, t: Throwable) {
                dialog.dismiss()
                Loader(activity, "Sending verification SMS failed. Please try after some time").warning()
            }

            override fun onResponse(call: Call<PlivoResponce>, response: Response<PlivoResponce>) {
                dialog.dismiss()
                // Only the HTTP status is checked, not the Plivo body; request code 1001 is the
                // one onActivityResult matches.
                if (response.isSuccessful) startActivityForResult(Intent(activity, OtpVerificationActivity::class.java), 1001)
                else Loader(activity, "Sending verification SMS failed. Please try after some time").warning()
            }
        })
    }

    /**
     * Backing out of the OTP screen returns a result other than OK, so this screen stays open for
     * another try.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // OtpVerificationActivity sets RESULT_OK once it opens Home
        if (requestCode == 1001 && resultCode == RESULT_OK) finish()
    }
}
