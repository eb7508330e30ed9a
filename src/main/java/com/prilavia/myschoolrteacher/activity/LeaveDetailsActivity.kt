/*
 * Shows one leave request read back from SessionManager's temp field, where it must already be
 * stored as JSON for a Leaves object before this screen opens. It reformats the leave dates, fills
 * the staff photo, name, role and reason, and picks the status label, button colour and icon from
 * the status text. Nothing is fetched from the network.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.mikhaellopez.circularimageview.CircularImageView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.pojo.Leaves
import com.prilavia.myschoolrteacher.utils.SessionManager

import java.text.SimpleDateFormat
import java.util.Locale

class LeaveDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave_details)

        val manager = SessionManager(this)
        val leaves = Gson().fromJson(manager.temp, Leaves::class.java)
        // Dates arrive in the long form with time and AM/PM and are shown date-only, so a value
        // ending 10:30:00 AM is shown as just its month, day and year.
        val sdf = SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.ENGLISH)
        val format = SimpleDateFormat("MMM dd, yyyy",Locale.ENGLISH)
        findViewById<TextView>(R.id.tvFromDate).text = format.format(sdf.parse(leaves.leaveDate!!)!!)
        findViewById<TextView>(R.id.tvToDate).text = format.format(sdf.parse(leaves.tillDate!!)!!)

        // The photo is loaded only for a non-empty URL; otherwise the layout's default image
        // stays.
        if(!TextUtils.isEmpty(leaves.detailsId!!.imgUrl)){
            Glide.with(this)
                .load(leaves.detailsId!!.imgUrl)
                .thumbnail(0.6f)
                .into(findViewById<CircularImageView>(R.id.profile_pic))
        }
        // First and last names are joined with a single space.
        findViewById<TextView>(R.id.tvStaffName).text = leaves.detailsId!!.firstName+" "+leaves.detailsId!!.lastName
        findViewById<TextView>(R.id.tvDesignation).text = leaves.detailsId!!.roleId!!.roleName
        findViewById<TextView>(R.id.tvDecription).text = leaves.reason

        // Status is compared case-insensitively; an empty or null status counts as pending and
        // gets the yellow button and meeting icon.
        if (TextUtils.isEmpty(leaves.status)||leaves.status!!.equals("pending", true)){
            findViewById<ImageButton>(R.id.btnReject).background = ContextCompat.getDrawable(this, R.drawable.button_gradiant_yellow)
            findViewById<ImageButton>(R.id.btnReject).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_meeting))
            findViewById<TextView>(R.id.status).text = "Pending"

        }else if (leaves.status!!.equals("reject", true) || leaves.status!!.equals(
                "rejected",
                true
            )){
            // Both "reject" and "rejected" map to Rejected; only the background changes here, so
            // the button keeps the icon set in the layout.
            findViewById<ImageButton>(R.id.btnReject).background = ContextCompat.getDrawable(this, R.drawable.button_gradiant_red)
            findViewById<TextView>(R.id.status).text = "Rejected"

        }else{
            // Any other status value, not only an accepted one, is shown as Accepted with the
            // green button and done-all icon.
            findViewById<ImageButton>(R.id.btnReject).background = ContextCompat.getDrawable(this, R.drawable.button_gradiant_green)
            findViewById<ImageButton>(R.id.btnReject).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_done_all))
            findViewById<TextView>(R.id.status).text = "Accepted"
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener{
            onBackPressed()
        }
    }
}
