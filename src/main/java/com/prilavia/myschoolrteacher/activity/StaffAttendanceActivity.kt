package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.fragments.AttendanceFragment

import java.util.Calendar

/**
 * One tab per month of the current year. AttendanceFragment reads whose attendance to show from the
 * session's temp slot, which the caller fills with UserDetails as JSON.
 */
class StaffAttendanceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_attendance)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }

        // AttendanceFragment takes the zero-based month, as Calendar.MONTH gives it
        findViewById<ViewPager>(R.id.viewPager).adapter = MonthAdapter(supportFragmentManager) { AttendanceFragment(it) }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))

        // Open on the current month
        findViewById<ViewPager>(R.id.viewPager).currentItem = Calendar.getInstance().get(Calendar.MONTH)
    }

    /**
     * Pages of January to December, titled by month, each made by page(zero-based month) when the
     * pager needs it; also used by NoticeBoardListActivity and LeaveManagementActivity. Only the
     * visible month is resumed.
     */
    class MonthAdapter(fm: FragmentManager, private val page: (Int) -> Fragment) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val monthList = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")

        override fun getItem(position: Int): Fragment {
            return page(position)
        }

        override fun getCount(): Int {
            return monthList.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return monthList[position]
        }
    }
}
