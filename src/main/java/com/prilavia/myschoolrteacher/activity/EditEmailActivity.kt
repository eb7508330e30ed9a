/*
 * Lets the user change the profile email. The field is prefilled from the profile JSON in the
 * session, checked against Android's email pattern on save, and sent as a plain string with the
 * user id. A loading dialog covers the request and is dismissed on every outcome, before the
 * screen either closes with RESULT_OK or warns that nothing was saved.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.MobileCheckResponse
import com.prilavia.myschoolrteacher.pojo.ProfileData
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditEmailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_email)

        // The back arrow also returns RESULT_OK, so the caller cannot tell a cancel from a save by
        // the result code.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            setResult(RESULT_OK, intent)
            onBackPressed()
        }

        val sessionManager = SessionManager(this@EditEmailActivity)
        val gson = Gson()
        // The session must already hold profile JSON with a non-null email, because both the
        // stored text and the email are forced non-null.
        val profileData = gson.fromJson(sessionManager.getTemp()!!, ProfileData::class.java)
        findViewById<TextInputEditText>(R.id.edtEmail).setText(profileData.email!!)

        findViewById<Button>(R.id.btnSave).setOnClickListener {
            val email = findViewById<TextInputEditText>(R.id.edtEmail).text.toString()
            // Patterns.EMAIL_ADDRESS must match the whole text, so an empty field or one with
            // leading or trailing spaces is rejected.
            if(TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                Loader(this@EditEmailActivity, "Invalid Email").warning()
                return@setOnClickListener
            }
            // The dialog reference is kept so that both callbacks can dismiss it before showing a
            // result.
            val dialog = Loader(this@EditEmailActivity, "Saving record please wait.").loading()
            // The raw email text is sent as the record, whereas the bank screen sends JSON.
            Api.getRetrofit().saveRecord(sessionManager.getInt("USERID"), 1, email)
                .enqueue(object : Callback<MobileCheckResponse>{
                    override fun onResponse(
                        call: Call<MobileCheckResponse>,
                        response: Response<MobileCheckResponse>
                    ) {
                        dialog.dismiss()
                        if(response.isSuccessful){
                            // Only a true status closes the screen; a false status, an HTTP error
                            // or a transport failure keeps the typed email so the user can try
                            // again.
                            if(response.body()!!.status!!){
                                setResult(RESULT_OK, intent)
                                finish()
                            } else
                                Loader(this@EditEmailActivity, "records not saved").warning()
                        } else
                            Loader(this@EditEmailActivity, "records not saved").warning()
                    }

                    override fun onFailure(call: Call<MobileCheckResponse>, t: Throwable) {
                        dialog.dismiss()
                        Loader(this@EditEmailActivity, "records not saved").warning()
                    }
                })
        }
    }

}
