/*
 * Displays one notice read as JSON from the session's temp value and parsed into Datum, showing
 * its content, its date reduced to month, day and year, and its recipient as the title.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.pojo.Datum
import com.prilavia.myschoolrteacher.utils.SessionManager
import java.text.SimpleDateFormat
import java.util.Locale

class ViewNoticeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_notice)
        val noticeData = Gson().fromJson(
            SessionManager(this@ViewNoticeActivity).getTemp(),
            Datum::class.java
        )
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { onBackPressed() }
        // TextUtils.isEmpty treats null and "" alike, so a missing or empty body shows "-".
        findViewById<TextView>(R.id.tvNotice).text = if (TextUtils.isEmpty(noticeData.content)) "-" else noticeData.content
        // f matches the stored date-time text and f2 drops the time part; both use English so
        // month names parse and print the same on any device language.
        val f = SimpleDateFormat("MMM dd, yyyy hh:mm:ss a",Locale.ENGLISH)
        val f2 = SimpleDateFormat("MMM dd, yyyy",Locale.ENGLISH)
        // noticeDate must be non-null and match f exactly, or parse throws and the screen fails to
        // open.
        findViewById<TextView>(R.id.tvDate).text = f2.format(f.parse(noticeData.noticeDate!!)!!)
        // The recipient field is shown as the heading and must be non-null.
        findViewById<TextView>(R.id.tvTitle).text = noticeData.recipient!!
    }
}
