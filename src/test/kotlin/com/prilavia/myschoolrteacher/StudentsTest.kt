/*
 * Robolectric tests for the student screens: the class, division and subject pickers, the student
 * list and profile, attendance marking and leave approval. Most tests sign in, launch a screen and
 * choose from its lists through pick, which waits for the latest AlertDialog that offers a label
 * and clicks that item. They read list rows through row, which lays the list out first. They then
 * check the views, toasts and dialogs that result. Results that leave the app are read back
 * through api and outbox.
 */
package com.prilavia.myschoolrteacher

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.prilavia.myschoolrteacher.activity.StudentAttendanceActivity
import com.prilavia.myschoolrteacher.activity.StudentLeaveDetailsActivity
import com.prilavia.myschoolrteacher.activity.StudentLeaves
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilavia.myschoolrteacher.adapter.StudentAttendanceAdapter
import com.prilavia.myschoolrteacher.adapter.StudentListAdapter
import com.prilavia.myschoolrteacher.pojo.StudentList
import com.prilavia.myschoolrteacher.activity.StudentListActivity
import com.prilavia.myschoolrteacher.activity.StudentProfileActivity
import com.prilavia.myschoolrteacher.activity.ViewImageActivity
import com.prilavia.myschoolrteacher.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StudentsTest : AppTest() {

    /** Waits for the showing single-choice list that offers [label] and picks it. */
    private fun pick(label: String) {
        // A var, so that each poll of the await lambda can store the latest dialog it found for
        // the click that follows.
        var d: AlertDialog? = null
        await("a list with $label") {
            d = ShadowAlertDialog.getLatestAlertDialog()
            // The dialog must also be showing. Until the next list appears, the latest dialog is
            // the one just dismissed, and this keeps the wait going.
            d!!.isShowing && shadowOf(d).items.contains(label)
        }
        // The click goes by the item's index, so label must equal an item's text exactly. The
        // index is -1 when no item matches.
        shadowOf(d).clickOnItem(shadowOf(d).items.indexOf(label))
        idle()
    }

    /** Lays the list out as a screen would and returns its row [i]. */
    private fun ViewGroup.row(i: Int): View {
        // A detached RecyclerView, such as the one built in the rebound test, has no view holders
        // until it is measured and laid out. Measuring on every call also picks up a
        // notifyDataSetChanged made since the last call.
        measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 3000)
        // A RecyclerView is looked up by adapter position and a ListView by child index. These
        // agree here only because the 3000-pixel height shows every row from item 0 onward without
        // scrolling.
        return if (this is RecyclerView) findViewHolderForAdapterPosition(i)!!.itemView else getChildAt(i)
    }

    @Test
    fun classAndDivisionListStudentsWhoseProfileOpensDocuments() {
        signIn()
        val list = launch(StudentListActivity::class.java)
        pick("Class 5")
        pick("A")
        val rv = list.view<RecyclerView>(R.id.rvStudent)
        await("students") { rv.adapter?.itemCount == 3 }
        // Row 1 is the second of the three students in Class 5 A, so this also checks the order in
        // which they are listed.
        assertEquals("Diya Kulkarni", rv.row(1).findViewById<TextView>(R.id.studName).text.toString())
        rv.row(1).performClick()
        val profile = launch(StudentProfileActivity::class.java, nextStarted())
        await("profile") { profile.view<TextView>(R.id.tvPrincipalName).text == "Diya Kulkarni" }
        // The user id is shown with a prefix and zero padding: 102 appears as #S000102.
        assertEquals("#S000102", profile.view<TextView>(R.id.tvUserId).text.toString())
        val docs = profile.view<RecyclerView>(R.id.rvDocuments)
        assertEquals(2, docs.adapter!!.itemCount)
        // The click is made on the image view inside the document row, not on the row itself.
        docs.row(0).findViewById<android.view.View>(R.id.image).performClick()
        val viewer = launch(ViewImageActivity::class.java, nextStarted())
        val imgs = viewer.view<RecyclerView>(R.id.rvImg)
        assertEquals(2, imgs.adapter!!.itemCount)
    }

    @Test
    fun attendanceSavesToggledStatusesAndKeepsLeaveLocked() {
        signIn()
        val screen = launch(StudentAttendanceActivity::class.java)
        pick("Class 5")
        pick("A")
        pick("Mathematics")
        val lv = screen.view<ListView>(R.id.rvStudent)
        await("students") { lv.adapter?.count == 3 }
        // Each row is laid out before its switch is read. In these rows, checked means present and
        // a disabled switch marks a student on leave.
        val switches = (0..2).map { lv.row(it).findViewById<Switch>(R.id.switch1) }
        assertTrue(switches[0].isChecked)
        assertFalse(switches[1].isEnabled || switches[1].isChecked)
        switches[0].performClick()
        // Clicking the disabled switch of the student on leave must leave that student's status
        // unchanged: the expected result below still has L.
        switches[1].performClick()
        screen.view<Button>(R.id.btnSave).performClick()
        // The screen finishing is taken as the sign that the save completed.
        await("saved") { screen.isFinishing }
        // Locale.ENGLISH keeps the date digits ASCII whatever the default locale is, so the key
        // matches the saved date.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
        // Class 5 A is queried as classId 1 and divisionId 1 in school 12.
        val rows = api("loadStudentList", "classId" to 1, "divisionId" to 1, "schoolId" to 12, "date" to today)["data"].asJsonArray
        // The statuses read back expect row 0 toggled from present to A, row 1 still L and row 2
        // still P.
        assertEquals(listOf("A", "L", "P"), rows.map { it.asJsonObject["status"].asString })
    }

    @Test
    fun attendanceIsNotSavedBeforeSubjectOrUnderAnotherClass() {
        signIn()
        val screen = launch(StudentAttendanceActivity::class.java)
        val save = screen.view<Button>(R.id.btnSave)
        pick("Class 5")
        pick("A")
        await("students") { screen.view<ListView>(R.id.rvStudent).adapter?.count == 3 }
        // Saving before a subject is chosen must give this toast instead of saving.
        save.performClick()
        assertEquals("Select division and subject", toast())
        pick("Mathematics")
        // Choosing another class after the subject must also block the save, which the button
        // staying enabled and the screen staying open show.
        screen.view<View>(R.id.viewClass).performClick()
        pick("Class 6")
        save.performClick()
        assertTrue(save.isEnabled && !screen.isFinishing)
    }

    @Test
    fun reboundRowsKeepTheirMarksAndDropAnotherStudentsPhoto() {
        // Two students are built in memory and are never loaded from a server. Their status starts
        // null.
        val students = (1..2).map { n -> StudentList().apply { sudId = n; studName = "S$n" } }
        val attendance = StudentAttendanceAdapter(app, students)
        val rv = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); adapter = attendance }
        rv.row(0).findViewById<Switch>(R.id.switch1).performClick()
        // The rebind must set each switch from the stored status and not from the view's previous
        // state. The click marked student 1 A, so the switch comes back unchecked.
        attendance.notifyDataSetChanged()
        assertFalse(rv.row(0).findViewById<Switch>(R.id.switch1).isChecked)
        // Only the clicked student changes: student 2 keeps its null status.
        assertEquals(listOf("A", null), attendance.getListData().map { it.status })

        val list = StudentListAdapter(app, students)
        val holder = list.onCreateViewHolder(rv, 0)
        val photo = ColorDrawable()
        // The holder already shows a photo, as a recycled holder would. Binding student 2 must
        // replace it.
        holder.profilePic.setImageDrawable(photo)
        list.onBindViewHolder(holder, 1)
        assertNotSame(photo, holder.profilePic.drawable)
    }

    @Test
    fun profileClosedBeforeItsAnswerArrives() {
        signIn()
        val intent = Intent(app, StudentProfileActivity::class.java).putExtra("USERID", 102)
        // The activity is destroyed right after create, while its request for user 102 is still
        // pending.
        Robolectric.buildActivity(StudentProfileActivity::class.java, intent).create().destroy()
        // The wait lets the answer arrive after destroy, and idle runs its callback. The test
        // passes if nothing throws.
        Thread.sleep(1500)
        idle()
    }

    @Test
    fun acceptedLeavePushesToStudentAndIsNoLongerPending() {
        signIn()
        // A token is stored under app_token/504 so that the accept push has a destination,
        // tok-504.
        FirebaseDatabase.getInstance().getReference("app_token").child("504").child("token").setValue("tok-504")
        // Pushes are counted first, so that only those sent by this test are compared.
        val before = outbox("push").size
        val list = launch(StudentLeaves::class.java)
        val rv = list.view<RecyclerView>(R.id.rvLeaveList)
        await("leaves") { rv.adapter?.itemCount == 4 }
        // This opens the details of row 0. It is used twice, so the same leave is reopened after
        // its status changes.
        val open = { rv.row(0).performClick(); launch(StudentLeaveDetailsActivity::class.java, nextStarted()) }
        val details = open()
        assertEquals("Ananya Iyer", details.view<TextView>(R.id.tvStaffName).text.toString())
        details.view<View>(R.id.btnAccept).performClick()
        await("success") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnClose)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnClose).performClick()
        assertTrue(details.isFinishing)
        val push = outbox("push").drop(before).single()
        assertEquals("tok-504", push["to"].asString)
        // The push body is the leave's reason followed by its new status.
        assertEquals("Sister's wedding: Accepted", push["data"].asJsonObject["body"].asString)

        // The return from the details screen is simulated with RESULT_CANCELED, yet the list must
        // still show the new status.
        shadowOf(list).receiveResult(Intent(list, StudentLeaveDetailsActivity::class.java), Activity.RESULT_CANCELED, null)
        await("new status") { rv.row(0).findViewById<TextView>(R.id.tvStatus).text == "Accepted" }
        val again = open()
        // A leave that is no longer pending hides both the accept and the reject buttons.
        assertEquals(View.GONE, again.view<View>(R.id.btnAccept).visibility)
        assertEquals(View.GONE, again.view<View>(R.id.btnReject).visibility)
    }

    @Test
    fun staffWithoutClassesSeesTheServersError() {
        // This signs in as staff 14 through SessionManager directly, instead of through signIn.
        SessionManager(app).makeLogin("9876500014", "Anita", 14, "Desai", "", 12, "Green Valley Public School", "", 2, "Principal")
        launch(StudentListActivity::class.java)
        await("warning") { toast() == "No class is assigned to you" }
        // After the server refuses, no picker dialog may be shown.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun rejectedLeaveWithoutTokenIsSavedWithoutPush() {
        signIn()
        val before = outbox("push").size
        val list = launch(StudentLeaves::class.java)
        val rv = list.view<RecyclerView>(R.id.rvLeaveList)
        await("leaves") { rv.adapter?.itemCount == 4 }
        rv.row(1).performClick()
        launch(StudentLeaveDetailsActivity::class.java, nextStarted()).view<View>(R.id.btnReject).performClick()
        await("success") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnClose)?.isShown == true }
        // Exactly one dialog is left showing, so no progress dialog stays open behind the success
        // dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        shadowOf(list).receiveResult(Intent(list, StudentLeaveDetailsActivity::class.java), Activity.RESULT_CANCELED, null)
        await("new status") { rv.row(1).findViewById<TextView>(R.id.tvStatus).text == "Rejected" }
        // No token was stored for this student, so the reject is saved and the push count is
        // unchanged.
        assertEquals(before, outbox("push").size)
    }
}
