/*
 * Lets the user edit the bank details (IFSC code, bank name, branch, account number) of the
 * profile held in the session, and prefills the fields from that stored JSON. When the IFSC field
 * loses focus, the entered code is looked up over the network, and a match overwrites the IFSC,
 * bank and branch fields, replacing what the user typed there. Save checks that all four fields
 * are non-empty, puts them into a new ProfileData and sends it as JSON with the session's user id.
 * Only a reply whose status is true closes the screen with RESULT_OK.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.IFSCResponse
import com.prilavia.myschoolrteacher.pojo.MobileCheckResponse
import com.prilavia.myschoolrteacher.pojo.ProfileData
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditBankActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_bank)

        // The back arrow also reports RESULT_OK, so the caller gets the same result code whether
        // or not anything was saved.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            setResult(RESULT_OK, intent)
            onBackPressed()
        }

        // This one Gson instance parses the stored profile here and is reused later to parse the
        // IFSC lookup reply.
        val gson = Gson()
        // The profile JSON must already be in the session before this screen opens; a missing
        // blob throws here. Bank fields never saved yet start empty.
        val profileData = gson.fromJson(SessionManager(this@EditBankActivity).temp!!, ProfileData::class.java)

        findViewById<TextInputEditText>(R.id.edtIfscCode).setText(profileData.ifscCode)
        findViewById<TextInputEditText>(R.id.edtABankName).setText(profileData.bankName)
        findViewById<TextInputEditText>(R.id.edtBranch).setText(profileData.branch)
        findViewById<TextInputEditText>(R.id.edtAccountNo).setText(profileData.accNo)

        // Look up the bank and branch for the entered IFSC code once the field loses focus
        findViewById<TextInputEditText>(R.id.edtIfscCode).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    // An empty field skips the lookup, but text made only of spaces still triggers
                    // it, because isEmpty only tests for length zero.
                    if (!TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.edtIfscCode).text.toString())) {
                        // The code is appended as typed to the lookup URL, and the reply is taken
                        // as a plain string so that a "Not Found" text body can be caught before
                        // any JSON parsing.
                        Api.getRetrofitString().loadIfsc("https://ifsc.razorpay.com/" + findViewById<TextInputEditText>(R.id.edtIfscCode).text)
                            .enqueue(object : Callback<String> {
                                override fun onResponse(call: Call<String>, response: Response<String>) {
                                    if (response.isSuccessful && response.body() != null) {
                                        // The comparison ignores case, so "not found" also leaves
                                        // the fields untouched; any other body is parsed as IFSC
                                        // JSON.
                                        if (!response.body()!!.equals("Not Found", ignoreCase = true)) {
                                            val ifscResponse = gson.fromJson(
                                                response.body(),
                                                IFSCResponse::class.java
                                            )
                                            // Retrofit delivers this callback on the Android main
                                            // thread, so the views can be set directly; the IFSC
                                            // field is rewritten with the form of the code that
                                            // the service returns.
                                            findViewById<TextInputEditText>(R.id.edtIfscCode).setText(ifscResponse.iFSC)
                                            findViewById<TextInputEditText>(R.id.edtABankName).setText(ifscResponse.bANK)
                                            findViewById<TextInputEditText>(R.id.edtBranch).setText(ifscResponse.bRANCH)
                                        }
                                    }
                                }

                                // Network errors are ignored, so the fields keep whatever the user
                                // typed.
                                override fun onFailure(call: Call<String>, t: Throwable) {}
                            })
                    }
                }
            }

        findViewById<Button>(R.id.btnSave).setOnClickListener {

            val ifsc = findViewById<TextInputEditText>(R.id.edtIfscCode).text.toString()
            val bank = findViewById<TextInputEditText>(R.id.edtABankName).text.toString()
            val branch = findViewById<TextInputEditText>(R.id.edtBranch).text.toString()
            val accNo = findViewById<TextInputEditText>(R.id.edtAccountNo).text.toString()

            // The four checks run in field order and all show the same message, so the user is not
            // told which field is empty; a field holding only spaces passes.
            if(TextUtils.isEmpty(ifsc)){
                Loader(this@EditBankActivity, "Record can not be empty").warning()
                return@setOnClickListener
            }

            if(TextUtils.isEmpty(bank)){
                Loader(this@EditBankActivity, "Record can not be empty").warning()
                return@setOnClickListener
            }

            if(TextUtils.isEmpty(branch)){
                Loader(this@EditBankActivity, "Record can not be empty").warning()
                return@setOnClickListener
            }

            if(TextUtils.isEmpty(accNo)){
                Loader(this@EditBankActivity, "Record can not be empty").warning()
                return@setOnClickListener
            }

            // A fresh ProfileData carries only these four bank values; its other fields keep the
            // ProfileData defaults and are not copied from the session profile.
            val request = ProfileData()
            request.ifscCode = ifsc
            request.bankName = bank
            request.branch = branch
            request.accNo = accNo

            // Unlike the email screen, this screen sends the whole object serialised as JSON, and
            // it shows no loading dialog while the request runs.
            Api.getRetrofit().saveRecord(SessionManager(this@EditBankActivity).getInt("USERID"), 3, Gson().toJson(request))
                .enqueue(object : Callback<MobileCheckResponse>{
                    override fun onResponse(
                        call: Call<MobileCheckResponse>,
                        response: Response<MobileCheckResponse>
                    ) {
                        if(response.isSuccessful){
                            // A successful HTTP reply must carry a body with a non-null status; a
                            // false status keeps the screen open and shows a warning.
                            if(response.body()!!.status!!) {
                                setResult(RESULT_OK, intent)
                                finish()
                            }
                            else
                                Loader(this@EditBankActivity, "Records not saved").warning()
                        } else
                            Loader(this@EditBankActivity, "Records not saved").warning()
                    }

                    // Transport failures end the same way as HTTP errors: the screen stays open
                    // with the entered values kept.
                    override fun onFailure(call: Call<MobileCheckResponse>, t: Throwable) {
                        Loader(this@EditBankActivity, "Records not saved").warning()
                    }
                })

        }

    }

}
