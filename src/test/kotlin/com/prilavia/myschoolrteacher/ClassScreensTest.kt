/*
 * Robolectric tests drive the class screens (day timetable, exam list, gallery, tutorials,
 * holidays, online class) through their real views and check what they show, start or write. Each
 * test signs in through the shared base helpers and launches a screen. It follows each tap by
 * launching the next started intent as the following screen. Local helpers pick items in
 * successive single-choice dialogs, lay out a whole RecyclerView, rebuild an activity as on a
 * rotation, and read a database node synchronously. Expected values come from the same service
 * calls the screens make, or from fixed seeded data.
 */
package com.prilavia.myschoolrteacher

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.prilavia.myschoolrteacher.activity.*
import com.prilavia.myschoolrteacher.fragments.GalleryFragment
import com.prilavia.myschoolrteacher.fragments.TimeTableFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ClassScreensTest : AppTest() {

    /**
     * The dialog last clicked by pick. It is kept so the next call waits for a different, newer
     * dialog instead of clicking the same one again.
     */
    private var picked: AlertDialog? = null

    /** Waits for a new single-choice list and picks item [i]. */
    private fun pick(i: Int) {
        // The identity check against picked matters: on a screen that shows several pickers in
        // turn, the old dialog stays the latest one until the next appears.
        await("choice list") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== picked && it.isShowing } }
        picked = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(picked).clickOnItem(i)
        idle()
    }

    /**
     * Waits for the adapter to report exactly n items, then lays the list out in a 1000 by 5000
     * pixel box so that rows get view holders. Returns the item views in adapter order.
     */
    private fun RecyclerView.rows(n: Int): List<View> {
        await("$n rows") { adapter?.itemCount == n }
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 5000)
        // findViewHolderForAdapterPosition only finds positions that were laid out. A row beyond
        // the 5000 pixel height would make the non-null assertion throw.
        return (0 until n).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun timetableOpensOnTodayWithItsPeriods() {
        signIn()
        val screen = launch(TimeTableTabActivity::class.java)
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so the pager page is dow minus 1; a
        // Wednesday (4) opens page 3.
        val dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        assertEquals(dow - 1, screen.view<ViewPager>(R.id.viewPager).currentItem)
        // The service numbers days with Monday as 1 and Sunday as 7. Wednesday gives 3, and Sunday
        // (dow 1) gives 7 rather than 0.
        val weekDay = if (dow == Calendar.SUNDAY) 7 else dow - 1
        val periods = api("getTeacherTimeTable", "schoolId" to 12, "weekDay" to weekDay, "userId" to 11, "date" to "2024-01-01")["data"].asJsonArray
        // Only the page on screen is expected to be resumed; single fails if no fragment or more
        // than one is resumed.
        val today = screen.supportFragmentManager.fragments.filterIsInstance<TimeTableFragment>().single { it.isResumed }
        val rows = today.requireView().findViewById<RecyclerView>(R.id.recyclerView).rows(periods.size())
        // Locale.ENGLISH keeps the AM/PM marker parseable whatever the default locale is.
        val clock = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
        periods.map { it.asJsonObject }.forEachIndexed { i, p ->
            assertEquals(p["subjectName"].asString, rows[i].text(R.id.tvSubName))
            // Duration is the millisecond difference divided by 60000. A period from 09:00 AM to
            // 09:45 AM gives 2,700,000 ms, so the row must read "45 min".
            val minutes = (clock.parse(p["endTime"].asString).time - clock.parse(p["startTime"].asString).time) / 60000
            assertEquals("$minutes min", rows[i].text(R.id.tvTime))
        }
    }

    @Test
    fun examsOfAPickedClassByStatusOpenTheirTimetable() {
        signIn()
        val list = launch(ExamListActivity::class.java)
        pick(0)
        // The list fills only after the first class in the picker is chosen, and its three
        // statuses come in this fixed order.
        val rows = list.view<RecyclerView>(R.id.rvExamList).rows(3)
        assertEquals(listOf("Completed", "On-Going", "Upcoming"), rows.map { it.text(R.id.tvStatus) })
        // Opens the timetable of the second exam, the on-going one, and the started intent is then
        // launched as the next screen.
        rows[1].findViewById<Button>(R.id.btnViewTimeTable).performClick()
        val timetable = launch(ExamTimeTableActivity::class.java, nextStarted())
        assertEquals("Half Yearly", timetable.view<TextView>(R.id.tvSubjectName).text)
        val papers = timetable.view<RecyclerView>(R.id.rvExamTimeTable).rows(2)
        assertEquals(listOf("Mathematics", "Science"), papers.map { it.text(R.id.tvSubjectName) })
        assertEquals("Total Marks: 80", papers[0].text(R.id.tvMax))
    }

    @Test
    fun galleryFiltersItemsAndViewerWrapsAround() {
        signIn()
        val albums = launch(GalleryAlbumActivity::class.java)
        albums.view<RecyclerView>(R.id.rvTutorialAlbums).rows(2)[0].findViewById<View>(R.id.root).performClick()
        val items = launch(GalleryListActivity::class.java, nextStarted())
        val grid = items.view<RecyclerView>(R.id.videoList)
        // Four items in all, which the two filters below must split into 3 images and 1 video.
        grid.rows(4)
        items.view<Button>(R.id.btnImages).performClick()
        assertEquals(3, grid.adapter!!.itemCount)
        // The pressed filter button must have its tint cleared.
        assertNull(items.view<Button>(R.id.btnImages).backgroundTintList)
        items.view<Button>(R.id.btnVideo).performClick()
        assertEquals(1, grid.adapter!!.itemCount)
        items.view<Button>(R.id.btnAll).performClick()
        // Tapping the last of the four items opens the viewer at index 3.
        grid.rows(4)[3].performClick()
        val viewer = launch(GalleryViewActivity::class.java, nextStarted())
        val pager = viewer.view<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.currentItem)
        // Navigation wraps around: next from the last item goes to 0, and two steps back from 0 go
        // to 3 and then 2.
        viewer.view<ImageView>(R.id.ivNext).performClick()
        assertEquals(0, pager.currentItem)
        viewer.view<ImageView>(R.id.ivPrev).performClick()
        viewer.view<ImageView>(R.id.ivPrev).performClick()
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun tutorialsOfAPickedClassPlayAndDownload() {
        signIn()
        val albums = launch(TutorialGalleryActivity::class.java)
        pick(0)
        // Opens the first album of the first picked class.
        albums.view<RecyclerView>(R.id.rvTutorialAlbums).rows(2)[0].findViewById<View>(R.id.root).performClick()
        val videos = launch(TutorialListActivity::class.java, nextStarted())
        val rows = videos.view<RecyclerView>(R.id.videoList).rows(2)
        assertEquals("What a fraction is", rows[0].text(R.id.tvDescription))
        rows[0].performClick()
        val play = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("video/*", play.type)
        // Tapping a row hands the video to an external player through a view intent with a video
        // type.
        assertTrue(play.dataString!!.endsWith("/fractions-basics.mp4"))

        // Storage permissions are granted before the click, because the download is checked right
        // after it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val download = rows[1].findViewById<View>(R.id.ivDownLoad)
        assertEquals(View.VISIBLE, download.visibility)
        download.performClick()
        idle()
        val manager = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, manager.requestCount)
        // The second row's file sits beside the first one's, so its URL is the played URL with
        // "basics" swapped for "adding". The single queued request must target it.
        assertEquals(play.dataString!!.replace("basics", "adding"), shadowOf(manager.getRequest(0)).uri.toString())
        val saved = File(Environment.getExternalStorageDirectory(), "MySchoolr/Tutorials/Fractions")
        // The file goes into a per-album folder under external storage, and that folder must exist
        // after the click.
        assertEquals(Uri.fromFile(File(saved, "fractions-adding.mp4")), shadowOf(manager.getRequest(0)).destination)
        assertTrue(saved.isDirectory)
    }

    @Test
    fun timetableAndGalleryViewerComeBackAfterRotation() {
        signIn()
        val dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        // Uses the same day mapping as the first timetable test, so the expected row count matches
        // today's periods.
        val periods = api("getTeacherTimeTable", "schoolId" to 12, "weekDay" to (if (dow == Calendar.SUNDAY) 7 else dow - 1), "userId" to 11, "date" to "2024-01-01")["data"].asJsonArray
        val week = rotated(TimeTableTabActivity::class.java)
        val today = week.supportFragmentManager.fragments.filterIsInstance<TimeTableFragment>().single { it.isResumed }
        today.requireView().findViewById<RecyclerView>(R.id.recyclerView).rows(periods.size())
        // Builds a JSON array of two items, an image and an mp4, both under the services base URL,
        // which is handed in as the viewer's data extra.
        val items = listOf("annual-day-stage.jpg", "annual-day-dance.mp4").joinToString(",", "[", "]") { "{\"imgUrl\":\"${BuildConfig.SERVICES_URL}media/$it\"}" }
        // "po" selects the starting item, here index 1, the mp4. Its view must still be visible
        // after re-creation.
        val viewer = rotated(GalleryViewActivity::class.java, Intent(app, GalleryViewActivity::class.java).putExtra("data", items).putExtra("po", 1))
        val shown = viewer.supportFragmentManager.fragments.filterIsInstance<GalleryFragment>().single { it.isResumed }
        assertEquals(View.VISIBLE, shown.requireView().findViewById<View>(R.id.viewView).visibility)
    }

    /** [type] started, then re-created by the system, as on a rotation. */
    private fun <T : android.app.Activity> rotated(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { idle() }.recreate().also { idle() }.get()

    @Test
    fun holidayRowsKeepTheirOwnLabelWhenScrolled() {
        signIn()
        val rv = launch(HolidayListActivity::class.java).view<RecyclerView>(R.id.holiday_list_rv)
        // Waits for the five seeded holidays before the view is shrunk.
        rv.rows(5)
        val labels = listOf("Completed", "Completed", "Running", "Upcoming", "Upcoming")
        // A 60 pixel high viewport fits only a few rows, so scrolling detaches rows and rebinds
        // recycled views to other positions.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 60)
        // Ninety steps of 20 pixels scroll 600 down, 600 back up and 600 down again. After each
        // step every attached row must show the label of its own adapter position, so a rebound
        // view cannot keep an earlier position's label.
        for (dy in List(30) { 20 } + List(30) { -20 } + List(30) { 20 }) {
            rv.scrollBy(0, dy)
            for (row in (0 until rv.childCount).map { rv.getChildAt(it) })
                assertEquals(labels[rv.getChildAdapterPosition(row)], row.text(R.id.upcoming_label_tv))
        }
    }

    @Test
    fun onlineClassIsPublishedWhileTheConferenceRuns() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        signIn()
        val pre = launch(PreOnlineClassActivity::class.java)
        // Three pickers are answered in turn, and each choice is clicked only once its own dialog
        // is showing.
        pick(0)
        pick(1)
        pick(0)
        pre.view<Button>(R.id.btnSave).performClick()
        idle()
        // Saving writes the class, division, subject and teacher names to this node while the
        // conference runs.
        val node = FirebaseDatabase.getInstance().getReference("Online_Class/school_12/12_1_2/12_1_2_1")
        assertEquals("Class 5 B Mathematics Priya", snapshot(node).let { s ->
            listOf("className", "divName", "subjectName", "teacherName").joinToString(" ") { s.child(it).value.toString() } })
        // Saving also starts the conference screen.
        val conference = nextStarted()!!
        assertEquals(OnlineClassActivity::class.java.name, conference.component!!.className)
        val call = launch(OnlineClassActivity::class.java, conference)
        call.window.decorView.findViewWithTag<Button>("hangup").performClick()
        assertTrue(call.isFinishing)
        // Hands the finished call's result code back to the pre screen, which must then remove the
        // published entry.
        shadowOf(pre).receiveResult(conference, shadowOf(call).resultCode, null)
        idle()
        assertFalse(snapshot(node).exists())
    }

    /**
     * Returns the value delivered to a single-value listener. got!! throws unless the listener
     * fired before addListenerForSingleValueEvent returned, and a cancelled read also leaves it
     * null.
     */
    private fun snapshot(ref: com.google.firebase.database.Query): DataSnapshot {
        var got: DataSnapshot? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { got = s }
            override fun onCancelled(e: DatabaseError) {}
        })
        return got!!
    }

    @Test
    fun anotherClassPublishesNothingUntilItsSubjectIsPicked() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        signIn()
        val pre = launch(PreOnlineClassActivity::class.java)
        pick(0)
        pick(1)
        pick(0)
        // A second class is chosen after a full first selection. Saving before that class's
        // subject is picked must write nothing and show the warning.
        pre.view<View>(R.id.viewClass).performClick()
        pick(1)
        // the new class's division is picked; its subjects are still on their way
        pick(0)
        pre.view<Button>(R.id.btnSave).performClick()
        idle()
        assertFalse(snapshot(FirebaseDatabase.getInstance().getReference("Online_Class")).exists())
        assertEquals("Select division and subject", toast())
    }

    @Test
    fun classPickersShowTheServersError() {
        // Signs in again as a different user, id 14, for whom each picker screen must show the
        // server's "no class" message.
        signIn().makeLogin("9876500014", "Anita", 14, "Desai", "", 12, "Green Valley Public School", "", 2, "Principal")
        for (screen in listOf(ExamListActivity::class.java, TutorialGalleryActivity::class.java, PreOnlineClassActivity::class.java)) {
            launch(screen)
            await("$screen warns") { toast() == "No class is assigned to you" }
            // The toast is cleared so the next screen's wait cannot match this screen's message.
            ShadowToast.reset()
        }
    }

    @Test
    fun classDivisionOpensAndGoesBack() {
        // There is no sign-in here: this screen is opened and closed without a session.
        val screen = launch(ClassDivisionActivity::class.java)
        screen.view<ImageView>(R.id.ivBack).performClick()
        assertTrue(screen.isFinishing)
    }
}
