package com.prilavia.myschoolrteacher.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.fragments.LeaveListFragment

import java.util.Calendar

/**
 * The teacher's own leaves, one tab per month of the current year, and a button to apply for one.
 */
class LeaveManagementActivity : AppCompatActivity() {

    private val APPLY_LEAVE = 1005

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave_management)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.btnApplyLeave).setOnClickListener {
            startActivityForResult(Intent(this, ApplyLeaveActivity::class.java), APPLY_LEAVE)
        }
        // Open on the current month
        setPages(Calendar.getInstance().get(Calendar.MONTH))
    }

    private fun setPages(current: Int) {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // LeaveListFragment sends "key" as it is, and the server numbers months 1 to 12
        viewPager.adapter = StaffAttendanceActivity.MonthAdapter(supportFragmentManager) { month ->
            LeaveListFragment().also { it.arguments = Bundle().apply { putInt("key", month + 1) } }
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        viewPager.currentItem = current
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ApplyLeaveActivity sets no result (it only finishes once the leave is saved), so the
        // months are loaded again on every return from it, staying on the shown month.
        if (requestCode == APPLY_LEAVE) setPages(findViewById<ViewPager>(R.id.viewPager).currentItem)
    }
}
