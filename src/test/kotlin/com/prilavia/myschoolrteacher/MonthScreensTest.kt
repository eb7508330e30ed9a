/*
 * Drives the staff-attendance, notice-board and my-leaves screens through their month pages and
 * checks each shown row against the api answer for the same month and year. tab turns the pager to
 * a month and waits for that page's fragment to load. rows binds every adapter position into a
 * fresh holder. stub fetches the expected data, so each test compares what the screen bound with
 * what the api returns. The checks run on the current month and one other, and rotation, leaving
 * early and the apply-leave form each get a test of their own.
 */
package com.prilavia.myschoolrteacher

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.prilavia.myschoolrteacher.activity.*
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.fragments.AttendanceFragment
import com.prilavia.myschoolrteacher.fragments.LeaveListFragment
import com.prilavia.myschoolrteacher.fragments.NoticeBoardFragment
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Jobs 6-8: staff attendance, notice board and own leaves by month (tabs of the current year). */
class MonthScreensTest : AppTest() {
    /**
     * Read once per test instance; every month index and the year passed to stub come from it, so
     * the expected data and the pages shown agree.
     */
    private val now = Calendar.getInstance()
    private val month = now[Calendar.MONTH]
    /**
     * A second month that is always a valid index: in June (5) it is May (4), and in January (0)
     * it is February (1).
     */
    private val other = if (month > 0) month - 1 else 1

    /** Shows tab [m] and gives its (only resumed) fragment's view once its list or empty view is up. */
    private inline fun <reified F : Fragment> tab(a: AppCompatActivity, m: Int, list: Int, empty: Int): View {
        // The pager's item index is the zero-based month, the same index Calendar.MONTH gives.
        a.view<ViewPager>(R.id.viewPager).currentItem = m
        lateinit var v: View
        await("month $m") {
            // single throws unless exactly one F fragment is resumed, which picks out the page now
            // shown from any other F the manager holds.
            v = a.supportFragmentManager.fragments.filterIsInstance<F>().single { it.isResumed }.requireView()
            // The page counts as loaded once its list has an adapter or its empty view is visible,
            // so an empty month still ends the wait.
            v.findViewById<RecyclerView>(list).adapter != null || v.findViewById<View>(empty).visibility == View.VISIBLE
        }
        return v
    }

    /** Every row of the list as the adapter binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(rv: RecyclerView): List<View> {
        // With no adapter there are no rows; the cast lets the adapter's typed create and bind
        // calls be used directly.
        val a = (rv.adapter ?: return emptyList()) as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // One holder per position, all made with view type 0, is created and bound by hand, so no
        // layout pass is needed; a three-item adapter gives three bound item views.
        return (0 until a.itemCount).map { i -> a.createViewHolder(rv, 0).also { a.bindViewHolder(it, i) }.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * m is zero-based like Calendar.MONTH, so one is added and page 0 asks for month 1. The
     * answer's data is returned only when its status is true, otherwise null, which callers turn
     * into an empty expectation.
     */
    private fun stub(method: String, m: Int, vararg f: Pair<String, Any>) =
        api(method, "month" to m + 1, "year" to now[Calendar.YEAR], *f).let { if (it["status"].asBoolean) it["data"] else null }

    /**
     * Takes started intents in order until one names type, dropping the ones before it; first
     * throws if the sequence ends at a null before any matches.
     */
    private fun <T : Activity> follow(type: Class<T>) =
        launch(type, generateSequence { nextStarted() }.first { it.component?.className == type.name })

    @Test
    fun staffAttendanceFromHomeShowsDaysHoursAndLeavesByMonth() {
        signIn()
        launch(HomeActivity::class.java).view<View>(R.id.tvViewAllTeacher).performClick()
        val staff = follow(StaffAttendanceActivity::class.java)
        assertEquals(month, staff.view<ViewPager>(R.id.viewPager).currentItem)
        val marks = HashSet<String>()
        for (m in listOf(month, other)) {
            val v = tab<AttendanceFragment>(staff, m, R.id.attendance_list_rv, R.id.empty_tv)
            // The expected days are the staff array of the month's data, or none when the answer
            // failed.
            val days = stub("getCompleteAttendance", m, "userId" to 11, "type" to 1)?.asJsonObject?.get("staff")?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
            val label = mapOf("WO" to "Week Off", "L" to "Leave", "A" to "Absent")
            // Each row must read its date plus the label for WO, L or A, or the hours for any
            // other status: a day marked L shows Leave, one marked P shows its hours.
            assertEquals(days.map { it["date"].asString + " " + (label[it["status"].asString] ?: it["hours"].asString) },
                rows(v.findViewById(R.id.attendance_list_rv)).map {
                    // Rows whose rl4 block is visible are read from tvStatus, the rest from
                    // tvHours, matching the label rule above.
                    it.text(R.id.tvDate) + " " + it.text(if (it.findViewById<View>(R.id.rl4).visibility == View.VISIBLE) R.id.tvStatus else R.id.tvHours)
                })
            val status = days.map { it["status"].asString }
            marks.addAll(status)
            // The summary counts P and HD days as attended and A and L days as leave; hours are
            // whole hours of the summed minutes by integer division, so 500 minutes in total shows
            // 8.
            assertEquals("${status.count { it == "P" || it == "HD" }} ${days.sumOf { it["minutes"].asInt } / 60} ${status.count { it == "A" || it == "L" }}",
                "${v.text(R.id.attendanceCount)} ${v.text(R.id.hoursCount)} ${v.text(R.id.leaveCount)}")
        }
        // in January the other tab (February) has no records yet
        assertTrue(month == 0 || marks.containsAll(listOf("WO", "L", "P")))
    }

    @Test
    fun noticeBoardShowsMonthsNoticesAndOpensOneInFull() {
        signIn()
        val board = launch(NoticeBoardListActivity::class.java)
        // Turning pages waits until the pager has its adapter.
        await("tabs") { board.view<ViewPager>(R.id.viewPager).adapter != null }
        var first: View? = null
        for (m in listOf(month, other)) {
            val v = tab<NoticeBoardFragment>(board, m, R.id.rvNoticeBoard, R.id.noData)
            val shown = rows(v.findViewById(R.id.rvNoticeBoard))
            // The title view of each row is compared with the recipient field of the matching
            // notice.
            val titles = stub("noticeList", m, "schoolId" to 12, "recipient" to "teacher")?.asJsonArray?.map { it.asJsonObject["recipient"].asString }
            assertEquals(titles ?: emptyList<String>(), shown.map { it.text(R.id.tvNoticeTitle) })
            // The current month's first row is kept and opened after the loop; if that month had
            // no notices, first() throws.
            if (m == month) first = shown.first()
        }
        assertEquals("Meeting", first!!.text(R.id.tvNoticeType))
        first!!.findViewById<View>(R.id.root).performClick()
        val notice = follow(ViewNoticeActivity::class.java)
        assertEquals("Staff meeting", notice.view<TextView>(R.id.tvTitle).text)
        assertEquals("All teachers meet in the conference room at 3:30 PM to plan the term.", notice.view<TextView>(R.id.tvNotice).text)
    }

    /** [type] up with its month tabs, then re-created by the system, as on a rotation. */
    private fun <T : AppCompatActivity> rotated(type: Class<T>): T {
        // setup drives the activity through create, start and resume.
        val c = Robolectric.buildActivity(type).setup()
        // Waits for a resumed fragment so the month pages exist before the re-creation.
        await("tabs") { c.get().supportFragmentManager.fragments.any { it.isResumed } }
        // The activity returned is the new instance built by recreate, not the one set up above.
        return c.recreate().get()
    }

    @Test
    fun attendanceAndNoticeMonthsComeBackAfterRotation() {
        // temp is set on what signIn returns before either screen is built.
        signIn().temp = "{\"id\":11}"
        // The expected count is read before the screens exist, for the current month.
        val days = stub("getCompleteAttendance", month, "userId" to 11, "type" to 1)?.asJsonObject?.get("staff")?.asJsonArray?.size() ?: 0
        val staff = tab<AttendanceFragment>(rotated(StaffAttendanceActivity::class.java), month, R.id.attendance_list_rv, R.id.empty_tv)
        assertEquals(days, rows(staff.findViewById(R.id.attendance_list_rv)).size)
        val titles = stub("noticeList", month, "schoolId" to 12, "recipient" to "teacher")?.asJsonArray?.map { it.asJsonObject["recipient"].asString }
        val board = tab<NoticeBoardFragment>(rotated(NoticeBoardListActivity::class.java), month, R.id.rvNoticeBoard, R.id.noData)
        assertEquals(titles ?: emptyList<String>(), rows(board.findViewById(R.id.rvNoticeBoard)).map { it.text(R.id.tvNoticeTitle) })
    }

    @Test
    fun leavingMyLeavesBeforeTheyLoadIsSafe() {
        signIn()
        val screen = Robolectric.buildActivity(LeaveManagementActivity::class.java).setup()
        val pager = screen.get().view<ViewPager>(R.id.viewPager)
        // Jumps six months away without animation: in September (8) this is March (2).
        pager.setCurrentItem((month + 6) % 12, false)
        // Waits for the far page to load before turning back.
        tab<LeaveListFragment>(screen.get(), (month + 6) % 12, R.id.rvLeaveList, R.id.noData)
        // back on this month its leaves are asked for again, and the screen is left at once
        pager.setCurrentItem(month, false)
        // Destroyed right after the page change, so the leaves asked for again may still be in
        // flight.
        screen.pause().stop().destroy()
        // Reads the private CLIENT field by reflection; get(null) reads it as a static field.
        val client = Api::class.java.getDeclaredField("CLIENT").apply { isAccessible = true }.get(null) as OkHttpClient
        // Waiting for zero running calls and then idling lets any late answer reach the destroyed
        // screen; the test passes if nothing throws.
        await("answers") { client.dispatcher.runningCallsCount() == 0 }
        idle()
    }

    private fun pick(a: Activity, field: Int, day: Calendar) {
        a.view<View>(field).performClick()
        // The tap must have shown a date picker; the cast fails otherwise.
        val d = ShadowDialog.getLatestDialog() as DatePickerDialog
        d.updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
        // Pressing OK hands the chosen date to the screen's listener, and idle lets it run.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun leaves(a: AppCompatActivity, m: Int) =
        rows(tab<LeaveListFragment>(a, m, R.id.rvLeaveList, R.id.noData).findViewById(R.id.rvLeaveList))

    @Test
    fun leavesByMonthAndAppliedLeaveShowsPending() {
        signIn()
        val mine = launch(LeaveManagementActivity::class.java)
        for (m in listOf(month, other)) {
            // A month's expected leave titles are the subjects in its data.
            val subjects = stub("loadLeaves", m, "userId" to 11)?.asJsonArray?.map { it.asJsonObject["subject"].asString }
            assertEquals(subjects ?: emptyList<String>(), leaves(mine, m).map { it.text(R.id.tvTitle) })
        }
        mine.view<View>(R.id.btnApplyLeave).performClick()
        val apply = follow(ApplyLeaveActivity::class.java)
        apply.view<EditText>(R.id.edtTitle).setText("Conference")
        apply.view<EditText>(R.id.edtDecription).setText("Teachers' conference in Delhi.")
        pick(apply, R.id.rvFromDate, now)
        // The clone leaves now unchanged, while the To date is one day later: 31 March becomes 1
        // April.
        pick(apply, R.id.rvToate, (now.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) })
        apply.view<View>(R.id.btnApply).performClick()
        await("applied") { apply.isFinishing }
        // Answers the intent mine started for a result with a cancelled code; the new leave is
        // still expected in the current month's list below.
        shadowOf(mine).receiveResult(shadowOf(mine).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // single fails if the new leave is missing or listed twice.
        val row = leaves(mine, month).single { it.text(R.id.tvTitle) == "Conference" }
        assertEquals("Pending", row.text(R.id.tvStatus))
        row.findViewById<View>(R.id.root).performClick()
        val details = follow(LeaveDetailsActivity::class.java)
        // Status, description and staff name are joined with single spaces into one string.
        assertEquals("Pending Teachers' conference in Delhi. Priya Nair", listOf(R.id.status, R.id.tvDecription, R.id.tvStaffName).joinToString(" ") { details.view<TextView>(it).text })
    }

    @Test
    fun applyLeaveRefusesEmptyTitleAndUnpickedDates() {
        signIn()
        val apply = launch(ApplyLeaveActivity::class.java)
        val tries = ArrayList<String?>()
        apply.view<EditText>(R.id.edtDecription).setText("Unwell.")
        // Each tap adds the toast it raised, so the list records the refusals in order.
        apply.view<View>(R.id.btnApply).performClick(); tries.add(toast())
        apply.view<EditText>(R.id.edtTitle).setText("Sick")
        apply.view<View>(R.id.btnApply).performClick(); tries.add(toast())
        pick(apply, R.id.rvFromDate, now)
        apply.view<View>(R.id.btnApply).performClick(); tries.add(toast())
        // The title is checked first, then the From date, then the To date; a title with no dates
        // is refused on From date.
        assertEquals(listOf("Title can not be empty", "Select From Date can", "Select To Date can"), tries)
        // Refused taps leave the form open, and no date picker is left showing.
        assertTrue(!apply.isFinishing && ShadowDialog.getShownDialogs().none { it.isShowing })
    }
}
