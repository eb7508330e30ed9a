/*
 * Robolectric tests of the home screen after sign-in cover its monthly attendance figures, blog
 * list and page, drawer header, stored push token and topics, drawer targets, holiday labels, and
 * when an in-app review is requested. home() signs in, launches the screen and then clears pending
 * started activities. Later nextStarted calls therefore see only what the test's own taps start.
 * Expected figures are computed from the same service response the screen uses.
 */
package com.prilavia.myschoolrteacher

import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.database.*
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.prilavia.myschoolrteacher.activity.*
import com.prilavia.myschoolrteacher.adapter.BlogAdapter
import com.prilavia.myschoolrteacher.adapter.HolidayListAdapter
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.Calendar

class HomeTest : AppTest() {

    private fun home(): HomeActivity {
        signIn()
        val home = launch(HomeActivity::class.java)
        shadowOf(app).clearNextStartedActivities()
        return home
    }

    @Test
    fun homeShowsMonthBlogHeaderTokenAndTopics() {
        val home = home()
        val now = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so one is added; January is sent as month 1.
        val month = api("getCompleteAttendance", "userId" to 11, "month" to now.get(Calendar.MONTH) + 1, "year" to now.get(Calendar.YEAR), "type" to 1)
        val rows = month["data"].asJsonObject["staff"].asJsonArray.map { it.asJsonObject }
        // Counts the staff rows whose status is in the given set, returned as a string for
        // comparison with a TextView.
        val count = { statuses: List<String> -> rows.count { it["status"].asString in statuses }.toString() }
        // P and HD rows count as present days, and A and L rows as leave.
        await("month's attendance") { home.view<TextView>(R.id.tvTeacherCount).text == count(listOf("P", "HD")) }
        // Hours are total minutes divided by 60 with integer division, so 500 minutes shows "8".
        assertEquals((rows.sumOf { it["minutes"].asInt } / 60).toString(), home.view<TextView>(R.id.tvTeacherPresent).text)
        assertEquals(count(listOf("A", "L")), home.view<TextView>(R.id.tvTeacherOnLeave).text)

        // the stub's three posts, the last one first; a tap opens its page
        val blog = home.view<RecyclerView>(R.id.rvBlog)
        await("blog") { blog.adapter?.itemCount == 3 }
        val posts = blog.adapter as BlogAdapter
        // Creates and binds a holder for position 0 directly, without laying out the list.
        val post = posts.createViewHolder(blog, 0).also { posts.bindViewHolder(it, 0) }
        assertEquals("Talking to parents about progress", post.title.text)
        post.root.performClick()
        val page = nextStarted()!!
        assertEquals(BlogActivity::class.java.name, page.component?.className)
        val web = launch(BlogActivity::class.java, page).view<WebView>(R.id.web)
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/blog/talking-to-parents"))

        val header = home.view<NavigationView>(R.id.navMenu).getHeaderView(0)
        assertEquals("Green Valley Public School", header.findViewById<TextView>(R.id.nav_Pname).text)
        // The stored token is read back synchronously and must equal the current instance token
        // kept under the user's id.
        var token: Any? = null
        FirebaseDatabase.getInstance().getReference("app_token/11").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { token = snapshot.child("token").value }
            override fun onCancelled(error: DatabaseError) {}
        })
        assertEquals(FirebaseInstanceId.getInstance().token, token)
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.containsAll(listOf("notice12", "teacher_notice12")))
    }

    @Test
    fun drawerItemsOpenTheirScreensAndHolidaysAreMarked() {
        val menu = home().view<NavigationView>(R.id.navMenu).menu
        val screens = mapOf(
            R.id.nav_student to StudentListActivity::class.java, R.id.nav_time_table to TimeTableTabActivity::class.java,
            R.id.nav_attendance to StudentAttendanceActivity::class.java, R.id.nav_stud_leave to StudentLeaves::class.java,
            R.id.nav_leave to LeaveManagementActivity::class.java, R.id.nav_gallery to GalleryAlbumActivity::class.java,
            R.id.nav_exam to ExamListActivity::class.java, R.id.nav_tutorial to TutorialGalleryActivity::class.java,
            R.id.nav_online to PreOnlineClassActivity::class.java, R.id.nav_holiday to HolidayListActivity::class.java)
        screens.forEach { (item, screen) ->
            menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, nextStarted()?.component?.className)
        }

        // seeded holidays 70 and 12 days ago, today, in 21 and 64 days
        val list = launch(HolidayListActivity::class.java).view<RecyclerView>(R.id.holiday_list_rv)
        await("holidays") { list.adapter?.itemCount == 5 }
        val rows = list.adapter as HolidayListAdapter
        // Binds each position into a fresh holder, so no label can carry over between positions.
        val marks = (0 until 5).map { i -> rows.createViewHolder(list, 0).also { rows.bindViewHolder(it, i) }.upcomingTv.text }
        assertEquals(listOf("Completed", "Completed", "Running", "Upcoming", "Upcoming"), marks)
    }

    @Test
    fun reviewAskedAfterThreeDaysOrFromDrawer() {
        // A review request is detected through PlayCore's log messages.
        val asked = { ShadowLog.getLogsForTag("PlayCore").any { "requestInAppReview" in it.msg } }
        val session = signIn()
        val home = home()
        assertTrue(session.updateDate() > 0) // the first run only starts the wait
        assertFalse(asked())
        home.view<NavigationView>(R.id.navMenu).menu.performIdentifierAction(R.id.nav_rate, 0)
        assertTrue(asked())

        ShadowLog.clear()
        // Two days since the stored date is too soon. Three days, one day being 86,400,000 ms,
        // trigger the request on the next home launch.
        session.updateDate(System.currentTimeMillis() - 2 * 86_400_000L)
        home()
        assertFalse(asked())
        session.updateDate(System.currentTimeMillis() - 3 * 86_400_000L)
        home()
        assertTrue(asked())
    }
}
