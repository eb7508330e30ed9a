/*
 * Runs a teacher's home screen. It wires a navigation drawer and shortcut buttons, loads the day's
 * dashboard from the server, shows a horizontal blog strip and this month's attendance totals, and
 * records check-in or check-out by scanning a school QR code. init drives it all: it moves push
 * subscriptions to school-specific topics, binds the drawer header and click handlers, then starts
 * loadData, loadBlog, the permission request, the push-token upload and the review prompt. The
 * home response reaches setData, which refreshes the stored session, builds the scanner and sets
 * checkIn from today's record. A scan comes back through onActivityResult, which sends the
 * decrypted code with checkIn to the server and reloads the dashboard on success.
 */
package com.prilavia.myschoolrteacher.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.BlogAdapter
import com.prilavia.myschoolrteacher.adapter.TutorialListAdapter
import com.prilavia.myschoolrteacher.api.Api
import com.prilavia.myschoolrteacher.pojo.AttendanceResponce
import com.prilavia.myschoolrteacher.pojo.BlogList
import com.prilavia.myschoolrteacher.pojo.HomeData
import com.prilavia.myschoolrteacher.pojo.HomeDataResponse
import com.prilavia.myschoolrteacher.pojo.LoginResponse
import com.prilavia.myschoolrteacher.pojo.MobileCheckResponse
import com.prilavia.myschoolrteacher.pojo.QrHelper
import com.prilavia.myschoolrteacher.pojo.UserDetails
import com.prilavia.myschoolrteacher.utils.CaptureActivityPortrait
import com.prilavia.myschoolrteacher.utils.Loader
import com.prilavia.myschoolrteacher.utils.SessionManager
import com.prilavia.myschoolrteacher.utils.TokenHelper
import com.prilavia.myschoolrteacher.utils.Utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own drawer listener: init registers it with navMenu, so menu taps arrive at
 * onNavigationItemSelected.
 */
class HomeActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Drawer-header school name, assigned in init before any request starts, so
     * refreshSessionData's callback can write to it.
     */
    lateinit var schname: TextView
    /**
     * Drawer-header logo, filled from the session in init and again from the fresh login data in
     * refreshSessionData.
     */
    lateinit var imageView: ImageView
    // Views of activity_home, looked up by id under their layout names.
    private val refresh by lazy { findViewById<SwipeRefreshLayout>(R.id.refresh) }
    private val drawer_layout by lazy { findViewById<DrawerLayout>(R.id.drawer_layout) }
    private val navMenu by lazy { findViewById<NavigationView>(R.id.navMenu) }
    private val ivMenu by lazy { findViewById<View>(R.id.ivMenu) }
    private val navProfile by lazy { findViewById<View>(R.id.navProfile) }
    private val navNotice by lazy { findViewById<View>(R.id.navNotice) }
    private val navMessage by lazy { findViewById<View>(R.id.navMessage) }
    private val tvViewAllTeacher by lazy { findViewById<View>(R.id.tvViewAllTeacher) }
    private val ivViewAllTeacher by lazy { findViewById<View>(R.id.ivViewAllTeacher) }
    private val know_more_tv by lazy { findViewById<View>(R.id.know_more_tv) }
    private val imageView5 by lazy { findViewById<View>(R.id.imageView5) }
    private val rvBlog by lazy { findViewById<RecyclerView>(R.id.rvBlog) }
    private val tvTeacherCount by lazy { findViewById<TextView>(R.id.tvTeacherCount) }
    private val tvTeacherPresent by lazy { findViewById<TextView>(R.id.tvTeacherPresent) }
    private val tvTeacherOnLeave by lazy { findViewById<TextView>(R.id.tvTeacherOnLeave) }
    private val tvInTime by lazy { findViewById<TextView>(R.id.tvInTime) }
    private val tvOutTime by lazy { findViewById<TextView>(R.id.tvOutTime) }
    private val tvWorkTime by lazy { findViewById<TextView>(R.id.tvWorkTime) }
    private val ivScanQr by lazy { findViewById<View>(R.id.ivScanQr) }
    private val profile_pic by lazy { findViewById<ImageView>(R.id.profile_pic) }
    /**
     * Built only in setData, which attaches the scan click handler after building it, so the
     * handler never meets it uninitialised.
     */
    private lateinit var qrScanner: IntentIntegrator
    /**
     * Sent to saveAttendance to choose check-in or check-out. setData sets it to false once
     * today's attendance has an in-time, and back to true when today has no record.
     */
    var checkIn = true
    /**
     * The refresh spinner is on from the start and stays on until setData turns it off. A pull to
     * refresh reruns the whole of init, which rebinds every listener and fetches all data again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        refresh.isRefreshing = true

        init()
        refresh.setOnRefreshListener {
            init()
        }
    }

    /**
     * Runs on create, on pull to refresh, and when a profile screen started with code 1003
     * returns. The whole body sits in one try, so an exception at any step silently skips every
     * step after it.
     */
    private fun init() {
        try {
            val sessionManager = SessionManager(this)
            refresh.isRefreshing = true
            // Leaves the school-neutral topics first, then joins topics suffixed with the stored
            // SCHOOLID. For example, id 12 gives "notice12" and "teacher_notice12", so pushes are
            // scoped to one school.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("notice")
            FirebaseMessaging.getInstance().unsubscribeFromTopic("teacher_notice")
            FirebaseMessaging.getInstance().subscribeToTopic("notice" + sessionManager.getInt("SCHOOLID")).addOnSuccessListener {
            }
            FirebaseMessaging.getInstance().subscribeToTopic("teacher_notice" + sessionManager.getInt("SCHOOLID")).addOnSuccessListener {

            }
            TutorialListAdapter(listOf("", "", "", ""), this)
            ivMenu.setOnClickListener {
                drawer_layout.openDrawer(GravityCompat.START)
            }
            navMenu.setNavigationItemSelectedListener(this)
            // Header views come from header 0 of the drawer. schname and imageView must be bound
            // here because the later login refresh writes to them.
            val headerView: View = navMenu.getHeaderView(0)
            schname = headerView.findViewById(R.id.nav_Pname)
            // An empty stored name or logo leaves the header as laid out; refreshSessionData may
            // fill it once the server answers.
            if (!TextUtils.isEmpty(sessionManager.getString("SCHOOLNAME")))
                schname.text = sessionManager.getString("SCHOOLNAME")
            imageView = headerView.findViewById(R.id.imageView)
            headerView.findViewById<ImageView>(R.id.ivCloseNav).setOnClickListener {
                drawer_layout.closeDrawer(GravityCompat.START)
            }
            if (!TextUtils.isEmpty(sessionManager.getString("SCHOOLLOGO"))) {
                try {
                    Glide.with(this).load(sessionManager.getString("SCHOOLLOGO")).thumbnail(0.6f).into(imageView)
                } catch (e: Exception) {
                }
            }
            headerView.findViewById<ConstraintLayout>(R.id.navHeader).setOnClickListener {
                drawer_layout.closeDrawer(GravityCompat.START)
                // Code 1003 makes onActivityResult rerun init when the profile screen closes, so
                // changes show on return.
                startActivityForResult(Intent(this, InstitudeProfileActivity::class.java), 1003)
            }
            navProfile.setOnClickListener {
                startActivityForResult(Intent(this, ProfileActivity::class.java), 1003)
            }
            navNotice.setOnClickListener {
                startActivity(Intent(this, NoticeBoardListActivity::class.java))
            }
            navMessage.setOnClickListener {
                startActivity(Intent(this, MassageActivity::class.java))
            }
            // These four shortcuts do the same thing: they pack the logged-in user's id and names
            // as JSON into the session's temp slot, then open StaffAttendanceActivity.
            tvViewAllTeacher.setOnClickListener {
                val userDetail = UserDetails()
                userDetail.id = sessionManager.getInt("USERID")
                userDetail.firstName = sessionManager.getString("FIRSTNAME")
                userDetail.lastName = sessionManager.getString("LASTNAME")
                sessionManager.setTemp(Gson().toJson(userDetail))
                startActivity(Intent(this, StaffAttendanceActivity::class.java))
            }
            ivViewAllTeacher.setOnClickListener {
                val userDetail = UserDetails()
                userDetail.id = sessionManager.getInt("USERID")
                userDetail.firstName = sessionManager.getString("FIRSTNAME")
                userDetail.lastName = sessionManager.getString("LASTNAME")
                sessionManager.setTemp(Gson().toJson(userDetail))
                startActivity(Intent(this, StaffAttendanceActivity::class.java))
            }
            know_more_tv.setOnClickListener {
                val userDetail = UserDetails()
                userDetail.id = sessionManager.getInt("USERID")
                userDetail.firstName = sessionManager.getString("FIRSTNAME")
                userDetail.lastName = sessionManager.getString("LASTNAME")
                sessionManager.setTemp(Gson().toJson(userDetail))
                startActivity(Intent(this, StaffAttendanceActivity::class.java))
            }
            imageView5.setOnClickListener {
                val userDetail = UserDetails()
                userDetail.id = sessionManager.getInt("USERID")
                userDetail.firstName = sessionManager.getString("FIRSTNAME")
                userDetail.lastName = sessionManager.getString("LASTNAME")
                sessionManager.setTemp(Gson().toJson(userDetail))
                startActivity(Intent(this, StaffAttendanceActivity::class.java))
            }
            // Starts the dashboard, blog and permission requests. The two network calls are
            // asynchronous, and their answers may arrive in either order.
            loadData(sessionManager)
            loadBlog()
            loadPermissions()
            //update app token
            val instanceId = FirebaseInstanceId.getInstance()
            val appToken = instanceId.token

            val userId = sessionManager.getInt("USERID")
            val tokenHelper = TokenHelper()
            // A fresh install may have no token yet: the write is skipped (the messaging service
            // stores the new token when it comes) and rateApp still runs.
            if (appToken != null) {
                tokenHelper.token = appToken
                // Written under app_token/<userId> in the realtime database, so each user has one
                // token entry and each write replaces the previous value.
                FirebaseDatabase.getInstance().getReference("app_token").child(userId.toString()).setValue(tokenHelper)
                    .addOnSuccessListener {

                    }
            }
            // Called on every init, so the three-day review check also runs on each pull to
            // refresh.
            rateApp()

        } catch (e: Exception) {
        }
    }

    /**
     * Fetches the blog list and shows it as a horizontal strip. onFailure only logs, so the strip
     * keeps whatever it showed before.
     */
    private fun loadBlog() {
        Api.retrofit.loadBlog("https://school-blog.example/blogList?site=MySchoolr").enqueue(object : Callback<List<BlogList>> {
            override fun onResponse(call: Call<List<BlogList>>, response: Response<List<BlogList>>) {

                // An error status has no body: the strip stays as it is.
                val blogList = response.body() ?: return
                // Reverses the list in place, so its last entry becomes the first card.
                Collections.reverse(blogList)
                val adapter = BlogAdapter(this@HomeActivity, blogList)
                rvBlog.layoutManager = LinearLayoutManager(this@HomeActivity, LinearLayoutManager.HORIZONTAL, false)
                rvBlog.adapter = adapter
            }

            override fun onFailure(call: Call<List<BlogList>>, t: Throwable) {
                Log.e("BLOG", "onFailure: " + t.message, t)
            }
        })
    }

    /**
     * Prompts for a store review once, three days after the first recorded run. A zero stored date
     * means no start has been recorded, so that run only stores the current time.
     */
    private fun rateApp() {
        val sessionManager = SessionManager(this)
        if (!sessionManager.isRated()) {
            if (sessionManager.updateDate() == 0L) {
                sessionManager.updateDate(System.currentTimeMillis())
            } else {

                val calendar = Calendar.getInstance()  //get current Calendar
                val calendar1 = Calendar.getInstance()
                val d1 = Date(sessionManager.updateDate())
                calendar1.time = d1
                calendar1.add(Calendar.DAY_OF_YEAR, 3)
                // The stored time plus three days, formatted as a day string so it can be matched
                // at day level.
                val date = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(calendar1.time)

                // ask for a review once three days have passed since the stored date
                if (date == SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(calendar.time)) {
                    // Both tests are needed. If the time was stored at 10:00, a run at 09:00 three
                    // days later is not after the mark, but its day string matches, so the first
                    // test lets it through; any later moment passes the after test.
                    updateDualog(sessionManager)
                } else if (calendar.time.after(calendar1.time)) {
                    updateDualog(sessionManager)
                }
            }

        }
    }

    /**
     * Runs the in-app review flow of the Play review library. If the ReviewInfo request fails,
     * nothing is stored, so rateApp tries again on the next init.
     */
    private fun updateDualog(sessionManager: SessionManager) {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = request.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener { _ ->
                    // mark as rated whatever the outcome of the flow
                    sessionManager.rated(true)
                }
            }
        }
    }

    /**
     * Builds today's date as yyyy-MM-dd and sends it with the stored school and user ids; a true
     * status passes the data to setData. A network failure, an HTTP error or a false status each
     * show a retry dialog: retry reruns loadData and the other choice closes the screen.
     */
    fun loadData(sessionManager: SessionManager) {


        val todayDate = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
        val userId = sessionManager.getInt("USERID").toString()
        val schoolID = sessionManager.getInt("SCHOOLID").toString()
        // Reports the user id to lastUsed. Both of its callbacks are empty, so its answer does not
        // change the screen.
        loginCall(userId)
        // Blocking loader for the home request only; every path of the callback dismisses it.
        val dialog: Dialog = Loader(this, "Loading data please wait..").loading()
        Api.retrofit.loaHomeData(schoolID, userId, todayDate).enqueue(object : Callback<HomeDataResponse> {
            override fun onFailure(call: Call<HomeDataResponse>, t: Throwable) {
                dialog.dismiss()
                Loader(this@HomeActivity, "unable to connect server right now.. try after some time or click retry to try again").retry({ this@HomeActivity.loadData(sessionManager) }) { finish() }
            }

            override fun onResponse(call: Call<HomeDataResponse>, response: Response<HomeDataResponse>) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                if (response.isSuccessful) {
                    // Only a true status reaches setData, which is also the only place that stops
                    // the refresh spinner.
                    if (response.body()!!.status!!) {
                        val data = response.body()!!.data!!
                        setData(data)
                    } else {
                        Loader(this@HomeActivity, "unable to connect server right now.. try after some time or click retry to try again").retry({ this@HomeActivity.loadData(sessionManager) }) { finish() }

                    }
                } else {
                    Loader(this@HomeActivity, "unable to connect server right now.. try after some time or click retry to try again").retry({ this@HomeActivity.loadData(sessionManager) }) { finish() }
                }
            }
        })
        // Enqueued right after the home request rather than after its answer, so the attendance
        // totals load in parallel.
        loadAttendance(sessionManager)
    }

    private fun loginCall(uid: String) {
        Api.retrofit.lastUsed(uid).enqueue(object : Callback<MobileCheckResponse> {
            override fun onFailure(call: Call<MobileCheckResponse>, t: Throwable) {
            }

            override fun onResponse(call: Call<MobileCheckResponse>, response: Response<MobileCheckResponse>) {
            }
        })
    }

    /**
     * Requests the user's attendance for the current month. Calendar.MONTH counts from zero, so
     * the +1 gives the calendar month number; for example, March is 2 + 1 = 3. A failed call or a
     * false status leaves the three totals unchanged.
     */
    private fun loadAttendance(sessionManager: SessionManager) {
        val userId = sessionManager.getInt("USERID")
        val month = Calendar.getInstance()
        val staffAttendance = Api.retrofit.getCompleteAttendance(userId.toString(), (month.get(Calendar.MONTH) + 1).toString(), month.get(Calendar.YEAR).toString(), "1")
        staffAttendance.enqueue(object : Callback<AttendanceResponce> {
            override fun onResponse(call: Call<AttendanceResponce>, response: Response<AttendanceResponce>) {
                if (response.isSuccessful) {
                    if (response.body()!!.status!!) {
                        //set total attanded ,present
                        var attendedDays = 0
                        var presentHours = 0
                        var onLeave = 0
                        // Each record is classified by case-insensitive status: p or hd counts as
                        // attended, a or l as absent or on leave, and any other status as neither.
                        // Minutes are added for every record, whatever its status.
                        response.body()!!.data!!.staff!!.forEach {
                            if (it.status.equals("p", true) || it.status.equals("hd", true)) {
                                attendedDays++
                            } else if (it.status.equals("a", true) || it.status.equals("l", true)) {
                                // absent or on leave
                                onLeave++
                            }
                            presentHours += it.minutes!!
                        }
                        tvTeacherCount.text = attendedDays.toString()
                        // Integer division floors to whole hours: 125 minutes in total shows as 2.
                        tvTeacherPresent.text = (presentHours / 60).toString()
                        tvTeacherOnLeave.text = onLeave.toString()
                    }
                }
            }

            override fun onFailure(call: Call<AttendanceResponce>, t: Throwable) {

            }
        })
    }

    /**
     * Runs on the main thread from the home callback, after init has bound the drawer header. The
     * fetched home data drives the attendance card and the profile picture.
     */
    fun setData(data: HomeData) {
        refresh.isRefreshing = false
        // Fetches the login details again on each dashboard load, so the session and the drawer
        // header follow server-side changes.
        refreshSessionData()
        // A new scanner is built on each call; the beep, prompt, locked orientation and portrait
        // capture screen apply to every scan.
        qrScanner = IntentIntegrator(this)
        qrScanner.setBeepEnabled(true)
        qrScanner.setPrompt(getString(R.string.qr_note))
        qrScanner.setOrientationLocked(true)
        qrScanner.setCaptureActivity(CaptureActivityPortrait::class.java)

        val attendanceData = data.attendanceData
        // Today's record gives three states. With no record, the next scan is a check-in. With an
        // in-time but no out-time, the next scan is a check-out. With both set, the day is done.
        if (attendanceData != null && TextUtils.isEmpty(attendanceData.outTime)) {
            checkIn = false
            // Server times arrive as HH:mm:ss and are shown in 12-hour form; for example, 14:05:00
            // becomes 02:05 PM.
            tvInTime.text = SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(attendanceData.inTime!!)!!)
            tvOutTime.text = "-"
            tvWorkTime.text = "Working"
            ivScanQr.setOnClickListener {
                qrScanner.initiateScan()
            }
        } else {
            checkIn = true
            tvInTime.text = "-"
            tvOutTime.text = "-"
            tvWorkTime.text = "-"
            ivScanQr.setOnClickListener {
                qrScanner.initiateScan()
            }
        }
        // This check runs after the if-else above. When both times are set, the else branch has
        // already run and set checkIn to true; this block sets it back to false and swaps the scan
        // action for a done message.
        if (attendanceData != null && !TextUtils.isEmpty(attendanceData.outTime)) {
            checkIn = false
            tvInTime.text = SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(attendanceData.inTime!!)!!)
            tvOutTime.text = SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(attendanceData.outTime!!)!!)
            tvWorkTime.text = (attendanceData.minute!! / 60).toString().replace(".", ":") + " hrs"
            ivScanQr.setOnClickListener {
                try {
                    Toast.makeText(this, "Attendance for today is done.", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        }
        // An empty image link leaves the profile picture as laid out, and Glide load errors are
        // swallowed.
        if (!TextUtils.isEmpty(data.img)) {


            try {
                Glide.with(this).load(data.img).thumbnail(0.6f).into(profile_pic)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Logs in again with the stored mobile number and rewrites the session through makeLogin, so
     * later reads of SCHOOLID, USERID and the names see the server's current values. It needs
     * MOBILENO in the session, because the non-null assertion throws without it.
     */
    private fun refreshSessionData() {

        val sessionManager = SessionManager(this)
        val mobile = sessionManager.getString("MOBILENO")!!
        Api.retrofit.teacherLogin(mobile).enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                Loader(this@HomeActivity, "Could no connect to server try after some time").warning()
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                if (response.isSuccessful) {
                    if (response.body()!!.status!!) {
                        val data = response.body()!!.data!!
                        // firstName, id, schoolId, schoolName, roleId and roleName must be present
                        // here; lastName, profilePic and schoolLogo may be null.
                        sessionManager.makeLogin(mobile, data.firstName!!, data.id!!, data.lastName, data.profilePic, data.schoolId!!, data.schoolName!!, data.schoolLogo, data.roleId!!, data.roleName!!)

                        if (!TextUtils.isEmpty(data.schoolLogo)) {
                            try {
                                Glide.with(this@HomeActivity).load(data.schoolLogo).thumbnail(0.6f).into(imageView)
                            } catch (e: Exception) {
                            }
                        }
                        schname.text = data.schoolName!!
                    } else {
                        // A false status shows the server's own error text.
                        Loader(this@HomeActivity, response.body()!!.error).warning()
                    }
                } else {
                    Loader(this@HomeActivity, "Could no connect to server try after some time").warning()
                }
            }
        })
    }

    /**
     * Asks at once for storage, camera, location, contacts, call and network-state permissions.
     * Both listener callbacks are empty, so grants and denials change nothing in this screen.
     * onSameThread makes Dexter deliver its callbacks on the calling thread.
     */
    private fun loadPermissions() {
        Dexter.withContext(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_NETWORK_STATE).withListener(object : MultiplePermissionsListener {
            override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
            }

            override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {

            }

        }).onSameThread().check()
    }

    /**
     * Closes the drawer first, then opens the screen for the chosen item; unknown ids do nothing.
     * Returning true marks every item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId
        drawer_layout.closeDrawer(GravityCompat.START)
        when (id) {
            R.id.nav_student -> {
                startActivity(Intent(this, StudentListActivity::class.java))
            }
            R.id.nav_time_table -> {
                startActivity(Intent(this, TimeTableTabActivity::class.java))
            }
            R.id.nav_attendance -> {
                startActivity(Intent(this, StudentAttendanceActivity::class.java))
            }
            R.id.nav_stud_leave -> {
                startActivity(Intent(this, StudentLeaves::class.java))
            }
            R.id.nav_leave -> {
                startActivity(Intent(this, LeaveManagementActivity::class.java))
            }
            R.id.nav_gallery -> {
                startActivity(Intent(this, GalleryAlbumActivity::class.java))
            }
            R.id.nav_exam -> {
                startActivity(Intent(this, ExamListActivity::class.java))
            }
            R.id.nav_tutorial -> {
                startActivity(Intent(this, TutorialGalleryActivity::class.java))
            }
            // Goes straight to the review flow, skipping rateApp's three-day wait and its rated
            // check.
            R.id.nav_rate -> {
                updateDualog(SessionManager(this))
            }
            R.id.nav_logout -> {
                SessionManager(this).logOut()
            }
            R.id.nav_online -> {
                startActivity(Intent(this, PreOnlineClassActivity::class.java))
            }
            R.id.nav_holiday -> startActivity(Intent(this, HolidayListActivity::class.java))
            else -> {
            }
        }


        return true
    }

    /**
     * Code 1003 comes from the profile screens and reloads everything through init. Any other code
     * is passed to ZXing to read a scan result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1003) {
            init()
        } else {
            val result: IntentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            //if qrcode has nothing in it
            if (result != null) {

                // ZXing reports a cancelled scan as null contents, which is shown as no QR found.
                if (result.contents == null) {
                    Loader(this, "No Qr found").warning()
                } else {
                    try {
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                        val dateFormat1 = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                        val dateFormat2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                        // The scanned text is decrypted, then parsed as JSON into QrHelper. A
                        // failure at either step lands in the catch below as an invalid-code
                        // warning.
                        val qrData = Utils.decrypt(result.contents)
                        val qrHelper = Gson().fromJson<QrHelper>(qrData, QrHelper::class.java)


                        val sessionManager = SessionManager(this)
                        // A code is sent only if it is for the stored school and dated today;
                        // otherwise the scan ends with no message.
                        if (qrHelper.schoolId == sessionManager.getInt("SCHOOLID").toString()) {
                            // Formatting today as yyyy-MM-dd and parsing it back drops the time to
                            // midnight, and the code's MM/dd/yyyy date also parses to midnight, so
                            // the two Date values are equal only on the same calendar day.
                            if (dateFormat.parse(dateFormat.format(Date())) == dateFormat1.parse(qrHelper.date)) {
                                val dialog = Loader(this, "making punching please wait.").loading()
                                // checkIn is sent as the string true or false, together with the
                                // device's current time formatted as yyyy-MM-dd HH:mm:ss.
                                val saveAttendance = Api.retrofit.saveAttendance(qrData!!, sessionManager.getInt("SCHOOLID").toString(), checkIn.toString(), sessionManager.getInt("USERID").toString(), dateFormat2.format(Date()))
                                saveAttendance.enqueue(object : Callback<MobileCheckResponse> {
                                    override fun onFailure(call: Call<MobileCheckResponse>, t: Throwable) {
                                        dialog.dismiss()
                                        Loader(this@HomeActivity, "unable to connect server try after some time").warning()
                                    }

                                    override fun onResponse(call: Call<MobileCheckResponse>, response: Response<MobileCheckResponse>) {
                                        dialog.dismiss()
                                        if (response.isSuccessful) {
                                            if (response.body()!!.status!!) {
                                                // checkIn still holds the value that was sent,
                                                // because only the reload below changes it.
                                                if (checkIn) {
                                                    Loader(this@HomeActivity, "Your check-in is success").success()
                                                } else {
                                                    Loader(this@HomeActivity, "Your check-out is success").success()
                                                }
                                                // Reloading runs setData again, which moves checkIn
                                                // to the next state and updates the attendance card.
                                                this@HomeActivity.loadData(SessionManager(this@HomeActivity))
                                            } else {
                                                Loader(this@HomeActivity, "unable to connect server try after some time").warning()
                                            }
                                        } else {
                                            Loader(this@HomeActivity, "unable to connect server try after some time").warning()
                                        }
                                    }
                                })
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Loader(this, "You are Scanning invalid Qr Code").warning()
                    }
                }

            }
        }
    }
}
