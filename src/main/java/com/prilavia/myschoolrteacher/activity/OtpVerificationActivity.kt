/*
 * Verifies a six-digit one-time code that is kept in the session as JSON login data, then
 * completes the login. `onCreate` loads the layout and runs `init`, which reads the expected code
 * and wires the resend, call and confirm buttons. It also shares one `InputFilter` across the six
 * digit fields. The filter uses the shared `selected` field to decide which box is active, and
 * calls `changes` to move focus forward on typing or back on deletion. A 60-second countdown keeps
 * the resend and call buttons disabled. A correct code saves the login, tries an anonymous
 * Firebase sign-in and then always opens `HomeActivity`.
 */
package com.prilavia.myschoolrteacher.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.api.PlivoApi
import com.prilavia.myschoolrteacher.pojo.LoginData
import com.prilavia.myschoolrteacher.pojo.PlivoResponce
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtpVerificationActivity :AppCompatActivity(){

    /**
     * The digit field the filter treats as active; `filter` and `changes` compare it by identity
     * against each of the six fields and reassign it whenever focus moves.
     */
    var selected: EditText? = null
    private var timer: CountDownTimer? = null
    /**
     * Zero-length filter array, swapped onto a field while its text is cleared programmatically so
     * that `setText` does not run `filter` again.
     */
    private val emptyFilter =
        arrayOfNulls<InputFilter>(0)
    /**
     * Always returns `source`, so typed text is accepted unchanged; the filter is used only as a
     * hook that runs before each edit to drive focus changes.
     */
    private val filter: InputFilter = object : InputFilter {
        override fun filter(
            source: CharSequence, start: Int, end: Int, dest: Spanned?,
            dstart: Int, dend: Int
        ): CharSequence {
            if (selected === findViewById<EditText>(R.id.otp_et1)) {
                changes(source, start, end, dest, dstart, dend)
            } else if (selected === findViewById<EditText>(R.id.otp_et2)) {
                // the previous field must be filled first
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.otp_et1).getText().toString())) {
                    return source
                }

                changes(source, start, end, dest, dstart, dend)
            } else if (selected === findViewById<EditText>(R.id.otp_et3)) {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.otp_et2).getText().toString())) {
                    return source
                }

                changes(source, start, end, dest, dstart, dend)
            } else if (selected === findViewById<EditText>(R.id.otp_et4)) {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.otp_et3).getText().toString())) {
                    return source
                }

                changes(source, start, end, dest, dstart, dend)
            } else if (selected === findViewById<EditText>(R.id.otp_et5)) {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.otp_et4).getText().toString())) {
                    return source
                }

                changes(source, start, end, dest, dstart, dend)
            } else if (selected === findViewById<EditText>(R.id.otp_et6)) {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.otp_et5).getText().toString())) {
                    return source
                }

                changes(source, start, end, dest, dstart, dend)
            }
            return source
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification)
        init()

        selected = findViewById(R.id.otp_et1)
        // The same filter instance goes on all six fields; it tells them apart through `selected`,
        // not through `dest`.
        val filters = arrayOf(filter)
        findViewById<EditText>(R.id.otp_et1).filters = filters
        findViewById<EditText>(R.id.otp_et2).filters = filters
        findViewById<EditText>(R.id.otp_et5).filters = filters
        findViewById<EditText>(R.id.otp_et3).filters = filters
        findViewById<EditText>(R.id.otp_et4).filters = filters
        findViewById<EditText>(R.id.otp_et6).filters = filters

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

    }


    private fun changes(
        source: CharSequence, start: Int, end: Int,
        dest: Spanned?, dStart: Int, dEnd: Int
    ) {
        // An `end` of 0 means the incoming text is empty (a deletion), and `dStart < dEnd` means
        // existing characters are being replaced or removed.
        if (end == 0 || dStart < dEnd) {
            if (selected === findViewById<EditText>(R.id.otp_et2)) {
                //check if character removed is empty
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.otp_et2).getText().toString())) {
                    // Filters are detached around `setText("")` so that clearing this box does not
                    // re-enter `changes` with a stale `selected`, then reattached.
                    findViewById<EditText>(R.id.otp_et1).filters = emptyFilter
                    findViewById<EditText>(R.id.otp_et1).setText("")
                    findViewById<EditText>(R.id.otp_et1).requestFocus()
                    findViewById<EditText>(R.id.otp_et1).filters = arrayOf(filter)
                    selected = findViewById(R.id.otp_et1)
                }
            } else if (selected === findViewById<EditText>(R.id.otp_et3)) {
                //check if character removed is empty
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.otp_et3).getText().toString())) {
                    findViewById<EditText>(R.id.otp_et2).filters = emptyFilter
                    findViewById<EditText>(R.id.otp_et2).setText("")
                    findViewById<EditText>(R.id.otp_et2).requestFocus()
                    findViewById<EditText>(R.id.otp_et2).filters = arrayOf(filter)
                    selected = findViewById(R.id.otp_et2)
                }
            } else if (selected === findViewById<EditText>(R.id.otp_et4)) {
                //check if character removed is empty
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.otp_et4).getText().toString())) {
                    findViewById<EditText>(R.id.otp_et3).filters = emptyFilter
                    findViewById<EditText>(R.id.otp_et3).setText("")
                    findViewById<EditText>(R.id.otp_et3).requestFocus()
                    findViewById<EditText>(R.id.otp_et3).filters = arrayOf(filter)
                    selected = findViewById<EditText>(R.id.otp_et3)
                }
            } else if (selected === findViewById<EditText>(R.id.otp_et5)) {
                //check if character removed is empty
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.otp_et5).getText().toString())) {
                    findViewById<EditText>(R.id.otp_et4).filters = emptyFilter
                    findViewById<EditText>(R.id.otp_et4).setText("")
                    findViewById<EditText>(R.id.otp_et4).requestFocus()
                    findViewById<EditText>(R.id.otp_et4).filters = arrayOf(filter)
                    selected = findViewById<EditText>(R.id.otp_et4)
                }
            } else if (selected === findViewById<EditText>(R.id.otp_et6)) {
                //check if character removed is empty
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.otp_et6).getText().toString())) {
                    findViewById<EditText>(R.id.otp_et5).filters = emptyFilter
                    findViewById<EditText>(R.id.otp_et5).setText("")
                    findViewById<EditText>(R.id.otp_et5).requestFocus()
                    findViewById<EditText>(R.id.otp_et5).filters = arrayOf(filter)
                    selected = findViewById<EditText>(R.id.otp_et5)
                }
            }
        } else if (end == 1 || dStart < dEnd) {
            if (selected === findViewById<EditText>(R.id.otp_et1)) {
                findViewById<EditText>(R.id.otp_et2).requestFocus()
                selected = findViewById(R.id.otp_et2)
            } else if (selected === findViewById<EditText>(R.id.otp_et2)) {
                findViewById<EditText>(R.id.otp_et3).requestFocus()
                selected = findViewById(R.id.otp_et3)
            } else if (selected === findViewById<EditText>(R.id.otp_et3)) {
                findViewById<EditText>(R.id.otp_et4).requestFocus()
                selected = findViewById(R.id.otp_et4)
            } else if (selected === findViewById<EditText>(R.id.otp_et4)) {
                findViewById<EditText>(R.id.otp_et5).requestFocus()
                selected = findViewById(R.id.otp_et5)
            } else if (selected === findViewById<EditText>(R.id.otp_et5)) {
                findViewById<EditText>(R.id.otp_et6).requestFocus()
                selected = findViewById(R.id.otp_et6)
            }
        }
    }

    /**
     * Reads the cached login data once and shares it with every click handler, so the resend, call
     * and confirm buttons all use the same code and number.
     */
    private fun init() {
        // Starts the first countdown at once, so resend and call stay disabled for the first 60
        // seconds.
        timerTikTik()
        val session = SessionManager(this)
        // `session.temp` must hold JSON for `LoginData`; if it is absent or lacks the otp, dial
        // code or mobile, the `!!` checks throw and the screen fails to open.
        val loginData = Gson().fromJson(session.temp, LoginData::class.java)!!
        val otpText=loginData.otp!!.toString()
        val dialCode=loginData.dialCode!!
        val mobile=loginData.mobile!!
        val activity = this

        // mask all but the last three digits
        val masked = mobile.toCharArray()
        // The range runs up to length minus four, so every character except the last three becomes
        // X; a ten-digit number shows XXXXXXX followed by its final three digits, and a number of
        // three or fewer digits stays unmasked.
        for (i in 0..mobile.length-3-1){
            masked[i]='X'
        }
        findViewById<TextView>(R.id.textView35).text="+"+dialCode+" - "+String(masked)

        // Resends the same stored code by SMS to the dial code joined with the number; nothing new
        // is generated here.
        findViewById<Button>(R.id.btnReSendOTP).setOnClickListener {
            val body = "$otpText is OTP for validation with MySchoolr. Do not share with anyone."
            val to = "$dialCode$mobile"
            val dialog = Loader(activity, "Resending verification SMS. Please wait").loading()
            PlivoApi.retrofit.sendSMSOtp(to, body).enqueue(object :
                Callback<PlivoResponce> {
                override fun onFailure(call: Call<PlivoResponce>, t: Throwable) {
                    dialog.dismiss()
                    Loader(
                        activity,
                        "Resending verification SMS failed. Please try after some time"
                    ).warning()
                }

                override fun onResponse(
                    call: Call<PlivoResponce>,
                    response: Response<PlivoResponce>
                ) {
                    dialog.dismiss()
                    // Only a successful HTTP response restarts the countdown and disables the
                    // buttons again; a failure or transport error only dismisses the loader and
                    // shows a warning.
                    if (response.isSuccessful) timerTikTik()
                    else Loader(activity, "Resending verification SMS failed. Please try after some time").warning()
                }
            })


        }

        findViewById<Button>(R.id.btnMakeCall).setOnClickListener {
            // Each digit is followed by a period and a space, so a code of 123456 becomes "1. 2.
            // 3. 4. 5. 6. ", which makes a voice call read the digits one at a time.
            val body =
                "Your My Schoolar verification O T P is " + otpText.toCharArray().joinToString("") { "$it. " }
            val to = "$dialCode$mobile"
            val dialog = Loader(activity, "Requesting verification call. Please wait").loading()
            PlivoApi.retrofit.sendCallOtp(to, body).enqueue(object :
                Callback<PlivoResponce> {
                override fun onFailure(call: Call<PlivoResponce>, t: Throwable) {
                    dialog.dismiss()
                    Loader(
                        activity,
                        "Requesting verification call failed. Please try after some time"
                    ).warning()
                }

                override fun onResponse(
                    call: Call<PlivoResponce>,
                    response: Response<PlivoResponce>
                ) {
                    dialog.dismiss()
                    if (response.isSuccessful) timerTikTik()
                    else Loader(activity, "Requesting verification call failed. Please try after some time").warning()
                }
            })
        }


        // The six boxes are joined in order and compared as a string with the stored code, so a
        // blank box yields a shorter string that cannot match.
        findViewById<Button>(R.id.confirm_btn).setOnClickListener {
            val d1 = findViewById<EditText>(R.id.otp_et1).text.toString()
            val d2 = findViewById<EditText>(R.id.otp_et2).text.toString()
            val d3 = findViewById<EditText>(R.id.otp_et3).text.toString()
            val d4 = findViewById<EditText>(R.id.otp_et4).text.toString()
            val d5 = findViewById<EditText>(R.id.otp_et5).text.toString()
            val d6 = findViewById<EditText>(R.id.otp_et6).text.toString()
            val userOtp = d1 + d2 + d3 + d4 + d5 + d6
            if (otpText == userOtp){
               saveData(loginData,session)
            }else{
                // Here `this` is the activity, because the listener lambda has no receiver of its
                // own.
                Loader(this, "OTP mismatch").warning()
            }
        }
    }

    /**
     * Stores the login fields in the session before any navigation; the fields marked with `!!`
     * must be present or this throws after the code has matched.
     */
    private fun saveData(loginData:LoginData,session:SessionManager) {
        // The result carries back the same intent that started this screen, with `RESULT_OK`.
        setResult(RESULT_OK, intent)
        session.makeLogin(
            loginData.mobile!!,
            loginData.firstName!!,
            loginData.id!!,
            loginData.lastName,
            loginData.profilePic,
            loginData.schoolId!!,
            loginData.schoolName!!,
            loginData.schoolLogo,
            loginData.roleId!!,
            loginData.roleName!!
        )

        // Both outcomes of the anonymous sign-in open `HomeActivity`; a failure only adds a toast
        // saying that chat may not work.
        FirebaseAuth.getInstance().signInAnonymously()
            .addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {
                    val mainIntent = Intent(
                        this@OtpVerificationActivity,
                        HomeActivity::class.java
                    )
                    // `FLAG_ACTIVITY_NEW_TASK` is set before starting home, and `finish` then
                    // removes this screen from the back stack.
                    mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(mainIntent)
                    finish()
                } else {
                    Toast.makeText(
                        baseContext,
                        "Some issue occurred your chat section will not work",
                        Toast.LENGTH_LONG
                    ).show()
                    val mainIntent = Intent(
                        this@OtpVerificationActivity,
                        HomeActivity::class.java
                    )
                    mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(mainIntent)
                    finish()
                }
            }
    }

    /**
     * Cancelling the countdown stops later ticks from writing to the views of a destroyed
     * activity.
     */
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Counts down 60 seconds in one-second ticks, showing mm:ss in `timer_tv`, and keeps both
     * resend buttons disabled until `onFinish` enables them again.
     */
    internal fun timerTikTik() {
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                findViewById<Button>(R.id.btnReSendOTP).isEnabled=true
                findViewById<Button>(R.id.btnMakeCall).isEnabled=true
                findViewById<TextView>(R.id.timer_tv).text="00:00"
            }

            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds remaining, truncated; for example, 59400 ms gives "59" and is
                // shown as 00:59, while 5000 ms gives "5" and is padded to 00:05.
                val seconds = (millisUntilFinished / 1000).toString()
                if (seconds.length == 2) {
                    findViewById<TextView>(R.id.timer_tv).text = "00:$seconds"
                } else {
                    findViewById<TextView>(R.id.timer_tv).text = "00:0$seconds"
                }

            }
        }.start()
        // Buttons are disabled after `start`, so the restriction applies both on first entry and
        // after every successful resend.
        findViewById<Button>(R.id.btnReSendOTP).isEnabled=false
        findViewById<Button>(R.id.btnMakeCall).isEnabled=false
    }
}
