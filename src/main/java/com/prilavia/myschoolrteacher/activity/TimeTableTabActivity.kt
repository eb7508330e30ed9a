/*
 * Shows a teacher's weekly timetable as seven swipeable tabs, Sunday to Saturday, with the
 * signed-in teacher's photo and name from the saved session in the header. onCreate builds one
 * TimeTableFragment per day up front and passes them, with the day names, to the nested Adapter.
 * It then binds the TabLayout to the ViewPager and selects today's tab. The adapter's position
 * indexes both arrays, so dayList and the fragment array must stay in the same order and length.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.fragments.TimeTableFragment
import com.prilavia.myschoolrteacher.utils.SessionManager

import java.util.Calendar

class TimeTableTabActivity : AppCompatActivity() {

    /**
     * The order matches Calendar.DAY_OF_WEEK minus one (SUNDAY is 1), which lets onCreate pick
     * today's tab by index.
     */
    private val dayList = arrayOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_table_tab)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }

        val sessionManager = SessionManager(this)
        val userId = sessionManager.getInt("USERID")
        // The photo is loaded only when the session holds a non-empty picture URL; otherwise the
        // layout's own image stays.
        if (!TextUtils.isEmpty(sessionManager.getString("PROFILEPIC"))) {
            Glide.with(this)
                    .load(sessionManager.getString("PROFILEPIC"))
                    .into(findViewById<ImageView>(R.id.profile_pic))
        }
        findViewById<TextView>(R.id.tvTeacherName).text = (sessionManager.getString("FIRSTNAME")
                + " " + sessionManager.getString("LASTNAME")!!)

        // Tabs run Sunday to Saturday; Sunday's timetable is day 7, Monday to Saturday are days 1 to 6
        val fragmentList = arrayOf(
                TimeTableFragment(7, userId),
                TimeTableFragment(1, userId),
                TimeTableFragment(2, userId),
                TimeTableFragment(3, userId),
                TimeTableFragment(4, userId),
                TimeTableFragment(5, userId),
                TimeTableFragment(6, userId)
        )

        val adapter = Adapter(supportFragmentManager, dayList, fragmentList)
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. On a Wednesday it gives 4, so the
        // pager opens tab 3, the Wednesday page holding TimeTableFragment(3).
        val calendar = Calendar.getInstance()
        // This is called after the adapter is attached, so the tabs take their titles from
        // getPageTitle.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))

        // Open on today's tab
        findViewById<ViewPager>(R.id.viewPager).currentItem = calendar.get(Calendar.DAY_OF_WEEK) - 1

    }

    /**
     * Only the visible day's fragment is resumed.
     */
    class Adapter(
            fm: FragmentManager,
            private val dayList: Array<String>,
            private val fragmentList: Array<TimeTableFragment>
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * It returns the same prebuilt instance for a position rather than creating a new
         * fragment.
         */
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return dayList[position]
        }
    }
}
