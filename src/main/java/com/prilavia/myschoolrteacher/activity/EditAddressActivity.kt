/*
 * Lets the user edit an address, reading profile JSON from the session's temp value to prefill the
 * fields. When the pin code field loses focus, the code queries a public pin code service. It
 * offers the returned post offices in a single-choice dialog, and the choice fills city, state and
 * country. Save requires all five fields to be non-empty. It then posts them as JSON to saveRecord
 * with the stored user id, and on success returns RESULT_OK to the caller and closes.
 */
package com.prilavia.myschoolrteacher.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.MobileCheckResponse
import com.prilavia.myschoolrteacher.pojo.PinCodeResponse
import com.prilavia.myschoolrteacher.pojo.ProfileData
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditAddressActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_address)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            // Leaving by the back icon reports RESULT_OK with the unchanged intent, the same code
            // a successful save returns.
            setResult(Activity.RESULT_OK, intent)
            onBackPressed()
        }
        val sessionManager = SessionManager(this)
        // With no stored profile JSON there is nothing to edit, so the screen closes. The return
        // is needed because finish() does not stop the rest of onCreate from running.
        if (TextUtils.isEmpty(sessionManager.temp)) {
            Toast.makeText(this, "some thing went wrong. closing screen", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val data = Gson().fromJson(sessionManager.temp!!, ProfileData::class.java)
        // A field the stored profile lacks (an address never filled in) starts empty.
        findViewById<TextInputEditText>(R.id.edtPinCode).setText(data.pin)
        // The address text is carried in the profile's name field, both when it is loaded here and
        // when it is saved below.
        findViewById<TextInputEditText>(R.id.edtAddress).setText(data.name)
        findViewById<TextInputEditText>(R.id.edtCountry).setText(data.country)
        findViewById<TextInputEditText>(R.id.edtState).setText(data.state)
        findViewById<TextInputEditText>(R.id.edtCity).setText(data.city)
        // when the pin code field loses focus, look up its post offices to fill city, state and country
        findViewById<TextInputEditText>(R.id.edtPinCode).onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    val pin = findViewById<TextInputEditText>(R.id.edtPinCode).text.toString()
                    // A blank pin skips the lookup. Otherwise the raw field text is appended to
                    // the service URL, so 110001 becomes .../pincode/110001.
                    if (!TextUtils.isEmpty(pin)) {
                        Api.retrofit.loaPinCode("https://api.postalpincode.in/pincode/" + findViewById<TextInputEditText>(R.id.edtPinCode).text)
                            .enqueue(object : Callback<PinCodeResponse?> {
                                override fun onResponse(
                                    call: Call<PinCodeResponse?>,
                                    response: Response<PinCodeResponse?>
                                ) {
                                    if (response.isSuccessful && response.body() != null) {
                                        // Only an HTTP success whose body status equals "success",
                                        // ignoring case, opens the picker. Any other reply is
                                        // dropped without a message.
                                        if (response.body()!!.status.equals("success", ignoreCase = true)) {
                                            val postOffices = response.body()!!.postOffice
                                            // The labels keep the order of postOffices, so the
                                            // chosen position indexes straight back into that
                                            // list. A null list or a null name throws.
                                            val names = Array(postOffices!!.size) { "" }
                                            for (i in postOffices.indices) {
                                                names[i] = postOffices[i].name!!
                                            }
                                            Loader(this@EditAddressActivity).singleChoice(names,
                                                object : Loader.OnItemClick {
                                                    override fun onItemClick(position: Int) {
                                                        val postOffice = postOffices[position]
                                                        // The chosen post office's name goes into the city
                                                        // field, alongside its state and country.
                                                        findViewById<TextInputEditText>(R.id.edtCity).setText(postOffice.name!!)
                                                        findViewById<TextInputEditText>(R.id.edtState).setText(postOffice.state!!)
                                                        findViewById<TextInputEditText>(R.id.edtCountry).setText(postOffice.country!!)
                                                    }
                                                })
                                        }
                                    }
                                }

                                // A network failure leaves the fields exactly as typed and shows
                                // nothing.
                                override fun onFailure(call: Call<PinCodeResponse?>?, t: Throwable?) {}
                            })
                    }
                }
            }
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            val pin = findViewById<TextInputEditText>(R.id.edtPinCode).text.toString()
            val address = findViewById<TextInputEditText>(R.id.edtAddress).text.toString()
            val city = findViewById<TextInputEditText>(R.id.edtCity).text.toString()
            val state = findViewById<TextInputEditText>(R.id.edtState).text.toString()
            val country = findViewById<TextInputEditText>(R.id.edtCountry).text.toString()
            // The fields are checked in the order pin, address, city, state, country. The first
            // empty one shows the same warning and stops the save.
            if (TextUtils.isEmpty(pin)) {
                Loader(this@EditAddressActivity, "Field can not be empty").warning()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(address)) {
                Loader(this@EditAddressActivity, "Field can not be empty").warning()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(city)) {
                Loader(this@EditAddressActivity, "Field can not be empty").warning()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(state)) {
                Loader(this@EditAddressActivity, "Field can not be empty").warning()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(country)) {
                Loader(this@EditAddressActivity, "Field can not be empty").warning()
                return@setOnClickListener
            }
            // A fresh ProfileData is sent, carrying only the five address values; its other fields
            // are left unset.
            val request = ProfileData()
            request.name = address
            request.city = city
            request.state = state
            request.country = country
            request.pin = pin
            Api.retrofit
                .saveRecord(SessionManager(this@EditAddressActivity).getInt("USERID"), 2, Gson().toJson(request))
                .enqueue(object : Callback<MobileCheckResponse?> {
                    override fun onResponse(
                        call: Call<MobileCheckResponse?>,
                        response: Response<MobileCheckResponse?>
                    ) {
                        if (response.isSuccessful) {
                            // Only status true closes the screen with RESULT_OK. A false status,
                            // an HTTP error or a network failure all warn and keep the screen
                            // open. A successful response with a missing body or status throws.
                            if (response.body()!!.status!!) {
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            } else {
                                Loader(this@EditAddressActivity, "Records not saved").warning()
                            }
                        } else {
                            Loader(this@EditAddressActivity, "Records not saved").warning()
                        }
                    }

                    override fun onFailure(
                        call: Call<MobileCheckResponse?>,
                        t: Throwable
                    ) {
                        Loader(this@EditAddressActivity, "Records not saved").warning()
                    }
                })
        }
    }
}
