/*
 * Collects a leave request (title, description, from and to dates), checks it locally, then
 * submits it through the Retrofit API with the user and school IDs from the session. Each date row
 * opens a picker that writes a formatted date into that row's text view. The submit handler later
 * reads those same text views back, so the displayed text is exactly what gets sent. A loader
 * covers the request and is dismissed in both callbacks, and the screen finishes only when the
 * server reports success.
 */
package com.prilavia.myschoolrteacher.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.TextInputEditText
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.MobileCheckResponse
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.Calendar

class ApplyLeaveActivity :AppCompatActivity() {

    /**
     * Indexed by the zero-based month the date picker reports (0 is January, 11 is December); the
     * chosen entry becomes part of the date text sent to the server.
     */
    private val monthList = arrayOf(
        "Jan",
        "Feb",
        "MAr",
        "Apr",
        "May",
        "Jun",
        "Jul",
        "Aug",
        "Sep",
        "Oct",
        "Nov",
        "Dec"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_leave)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })

        findViewById<EditText>(R.id.edtDecription).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {
                    // Recomputed from the field's full length after every edit, so typing 42
                    // characters shows "42/300"; the 300 is only displayed here, and this handler
                    // does not cap input.
                    findViewById<TextView>(R.id.tvCount).setText("${findViewById<EditText>(R.id.edtDecription).length()}/300")
                }

            }
        )


        findViewById<RelativeLayout>(R.id.rvFromDate).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                datePickerDialog(findViewById<TextView>(R.id.tvFromDate))
            }
        })


        findViewById<RelativeLayout>(R.id.rvToate).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {

                datePickerDialog(findViewById<TextView>(R.id.tvToDate))

            }
        })


        findViewById<Button>(R.id.btnApply).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {

                // Checks run in order (title, description, from date, to date), and the first
                // failure shows a toast and returns before any network call. TextUtils.isEmpty
                // does not trim, so a title of only spaces passes.
                val title = findViewById<TextInputEditText>(R.id.edtTitle).text.toString()
                val description = findViewById<EditText>(R.id.edtDecription).text.toString()
                val fromDate = findViewById<TextView>(R.id.tvFromDate).text.toString()
                val toDate = findViewById<TextView>(R.id.tvToDate).text.toString()



                if (TextUtils.isEmpty(title)){
                    Toast.makeText(this@ApplyLeaveActivity,"Title can not be empty",Toast.LENGTH_SHORT).show()
                    return
                }

                if (TextUtils.isEmpty(description)){
                    Toast.makeText(this@ApplyLeaveActivity,"Description can not be empty",Toast.LENGTH_SHORT).show()
                    return
                }

                // The date fields show "select" until a date has been picked
                if (fromDate.equals("select",true)){
                    Toast.makeText(this@ApplyLeaveActivity,"Select From Date can",Toast.LENGTH_SHORT).show()
                    return
                }

                if (toDate.equals("select",true)){
                    Toast.makeText(this@ApplyLeaveActivity,"Select To Date can",Toast.LENGTH_SHORT).show()
                    return
                }



                // Created before the request is queued so the user sees progress; both onResponse
                // and onFailure dismiss it.
                val loader = Loader(this@ApplyLeaveActivity, "Applying leave please wait..").loading()
                // IDs are read from SessionManager under "USERID" and "SCHOOLID" at submit time,
                // and both dates go out as the picker's "Mon day, year" text rather than as a
                // parsed date.
                Api.retrofit.applyLeave(title, description,fromDate,toDate, SessionManager(this@ApplyLeaveActivity).getInt("USERID"),SessionManager(this@ApplyLeaveActivity).getInt("SCHOOLID")).enqueue(
                    object : Callback<MobileCheckResponse> {
                        override fun onResponse(
                            call: Call<MobileCheckResponse>,
                            response: Response<MobileCheckResponse>
                        ) {
                            // Dismissed first so the loader closes whatever the outcome below.
                            loader.dismiss()
                            if (response.isSuccessful) {

                                val result = response.body()!!
                                // Only a true status counts as success and closes the screen; a
                                // false status and a non-2xx HTTP code both show the same warning
                                // and keep the form filled in.
                                if (result.status!!) {
                                    finish()

                                } else {
                                    Loader(
                                        this@ApplyLeaveActivity,
                                        "Could not connect to server"
                                    ).warning()

                                }

                            } else {
                                Loader(this@ApplyLeaveActivity, "Could not connect to server").warning()

                            }
                        }

                        // Reached on network or conversion errors, where no response body exists.
                        override fun onFailure(call: Call<MobileCheckResponse>, t: Throwable) {
                            loader.dismiss()
                            Loader(this@ApplyLeaveActivity, "Could not connect to server").warning()

                        }
                    }
                )
            }
        })

    }

    /**
     * Opens a picker preset to today; on confirmation it writes "Mon day, year" into the given
     * view, and a null view leaves nothing written.
     */
    private fun datePickerDialog(dateView: TextView?) {
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        val dpd = DatePickerDialog(this,
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                dateView?.text = monthList[monthOfYear] + " " + dayOfMonth + ", " + year
            }, year, month, day
        )

        // Setting the minimum to the current time stops past days from being picked; each row's
        // picker is independent, so nothing here compares the from and to dates.
        dpd.datePicker.minDate = cal.timeInMillis
        dpd.show()
    }
}
