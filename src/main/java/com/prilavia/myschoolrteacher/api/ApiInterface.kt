package com.prilavia.myschoolrteacher.api

import com.prilavia.myschoolrteacher.pojo.AttendanceResponce
import com.prilavia.myschoolrteacher.pojo.BlogList
import com.prilavia.myschoolrteacher.pojo.ClassListResponse
import com.prilavia.myschoolrteacher.pojo.DivisionListResponse
import com.prilavia.myschoolrteacher.pojo.ExamListResponse
import com.prilavia.myschoolrteacher.pojo.ExamTimeTableResponse
import com.prilavia.myschoolrteacher.pojo.GalleryAlbumDataResponse
import com.prilavia.myschoolrteacher.pojo.GalleryAlbumResponse
import com.prilavia.myschoolrteacher.pojo.HolidayListResponce
import com.prilavia.myschoolrteacher.pojo.HomeDataResponse
import com.prilavia.myschoolrteacher.pojo.LeaveListResponse
import com.prilavia.myschoolrteacher.pojo.LoginResponse
import com.prilavia.myschoolrteacher.pojo.MobileCheckResponse
import com.prilavia.myschoolrteacher.pojo.NoticeListResponce
import com.prilavia.myschoolrteacher.pojo.Notification
import com.prilavia.myschoolrteacher.pojo.NotificationResponce
import com.prilavia.myschoolrteacher.pojo.NotificationTokenResponce
import com.prilavia.myschoolrteacher.pojo.PinCodeResponse
import com.prilavia.myschoolrteacher.pojo.PlivoResponce
import com.prilavia.myschoolrteacher.pojo.ProfileDoumentResponse
import com.prilavia.myschoolrteacher.pojo.ProfileResponse
import com.prilavia.myschoolrteacher.pojo.SchoolInfoResponce
import com.prilavia.myschoolrteacher.pojo.StaffListResponse
import com.prilavia.myschoolrteacher.pojo.StudentLeavesResponse
import com.prilavia.myschoolrteacher.pojo.StudentListResponse
import com.prilavia.myschoolrteacher.pojo.StudentProfileResponse
import com.prilavia.myschoolrteacher.pojo.SubjectListResponse
import com.prilavia.myschoolrteacher.pojo.TimeTableResponce
import com.prilavia.myschoolrteacher.pojo.TutorialAlbumDataResponse
import com.prilavia.myschoolrteacher.pojo.TutorialAlbumResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * The school server's calls (form posts to <SERVER_URL><methodName>) and the outside services
 * reached by full URL, which Api's client sends on to the services address.
 */
interface ApiInterface {

    // ---- sign-in and home ----

    @FormUrlEncoded
    @POST("teacherLogin")
    fun teacherLogin(@Field("mobile") mobile: String): Call<LoginResponse>

    /** Today's in/out times and the staff counts for the home screen; date is yyyy-MM-dd. */
    @FormUrlEncoded
    @POST("loaHomeData")
    fun loaHomeData(
        @Field("schoolId") schoolId: String,
        @Field("userId") userId: String,
        @Field("date") date: String
    ): Call<HomeDataResponse>

    /** Records that the user opened the app. */
    @FormUrlEncoded
    @POST("lastUsed")
    fun lastUsed(@Field("userId") userId: String): Call<MobileCheckResponse>

    /** A month's attendance of one staff member; month is 1-12, type is always "1" (staff). */
    @FormUrlEncoded
    @POST("getCompleteAttendance")
    fun getCompleteAttendance(
        @Field("userId") userId: String,
        @Field("month") month: String,
        @Field("year") year: String,
        @Field("type") type: String
    ): Call<AttendanceResponce>

    /** A QR check-in (checkIn "true") or check-out ("false"); qrData is the decrypted QR JSON, dateTime yyyy-MM-dd HH:mm:ss. */
    @FormUrlEncoded
    @POST("saveAttendance")
    fun saveAttendance(
        @Field("qrData") qrData: String,
        @Field("schoolId") schoolId: String,
        @Field("checkIn") checkIn: String,
        @Field("userId") userId: String,
        @Field("dateTime") dateTime: String
    ): Call<MobileCheckResponse>

    @GET
    fun loadBlog(@Url url: String): Call<List<BlogList>>

    // ---- own profile ----

    @FormUrlEncoded
    @POST("loadProfile")
    fun loadProfile(@Field("userId") userId: String): Call<ProfileResponse>

    @FormUrlEncoded
    @POST("loadDocument")
    fun loadDocument(@Field("userId") userId: String): Call<ProfileDoumentResponse>

    /** Saves the URL of an uploaded photo as the user's profile picture. */
    @FormUrlEncoded
    @POST("principalImage")
    fun principalImage(
        @Field("userId") userId: String,
        @Field("imgUrl") imgUrl: String
    ): Call<MobileCheckResponse>

    /** kind 1: email (plain text), 2: address (ProfileData JSON), 3: bank (ProfileData JSON), 4: documents (JSON array of Documents). */
    @FormUrlEncoded
    @POST("saveRecord")
    fun saveRecord(
        @Field("userId") userId: Int,
        @Field("kind") kind: Int,
        @Field("value") value: String
    ): Call<MobileCheckResponse>

    /** Multipart upload: part "file" the content, "filetype" the file name, "filename" the size in bytes. Answers the file's URL as plain text. */
    @Multipart
    @POST
    fun uploadAttachment(
        @Url url: String,
        @Part("file\"; filename=\"upload") file: RequestBody,
        @Part("filetype") fileName: RequestBody,
        @Part("filename") fileSize: RequestBody
    ): Call<String>

    /** India Post pin-code lookup. */
    @GET
    fun loaPinCode(@Url url: String): Call<PinCodeResponse>

    /** IFSC lookup; the raw body is JSON, or "Not Found" for an unknown code. */
    @GET
    fun loadIfsc(@Url url: String): Call<String>

    // ---- own leaves ----

    @FormUrlEncoded
    @POST("applyLeave")
    fun applyLeave(
        @Field("title") title: String,
        @Field("description") description: String,
        @Field("fromDate") fromDate: String,
        @Field("toDate") toDate: String,
        @Field("userId") userId: Int,
        @Field("schoolId") schoolId: Int
    ): Call<MobileCheckResponse>

    @FormUrlEncoded
    @POST("loadLeaves")
    fun loadLeaves(
        @Field("userId") userId: String,
        @Field("month") month: String,
        @Field("year") year: String
    ): Call<LeaveListResponse>

    // ---- classes, divisions, subjects, students ----

    @FormUrlEncoded
    @POST("loadClassList")
    fun loadClassList(
        @Field("schoolId") schoolId: Int,
        @Field("date") date: String,
        @Field("userId") userId: Int
    ): Call<ClassListResponse>

    @FormUrlEncoded
    @POST("loadDivisionList")
    fun loadDivisionList(
        @Field("schoolId") schoolId: Int,
        @Field("date") date: String,
        @Field("userId") userId: Int,
        @Field("classId") classId: Int
    ): Call<DivisionListResponse>

    @FormUrlEncoded
    @POST("androidTeacherSubjectList")
    fun androidTeacherSubjectList(
        @Field("schoolId") schoolId: Int,
        @Field("date") date: String,
        @Field("userId") userId: Int,
        @Field("classId") classId: Int
    ): Call<SubjectListResponse>

    @FormUrlEncoded
    @POST("loadStudentList")
    fun loadStudentList(
        @Field("classId") classId: Int,
        @Field("divisionId") divisionId: Int,
        @Field("schoolId") schoolId: Int,
        @Field("date") date: String
    ): Call<StudentListResponse>

    /** attendance is the JSON array of StudentList with each student's status; dateTime yyyy-MM-dd HH:mm:ss. */
    @FormUrlEncoded
    @POST("saveStudentAttendance")
    fun saveStudentAttendance(
        @Field("classId") classId: Int,
        @Field("divisionId") divisionId: Int,
        @Field("schoolId") schoolId: Int,
        @Field("dateTime") dateTime: String,
        @Field("userId") userId: Int,
        @Field("attendance") attendance: String,
        @Field("subjectId") subjectId: Int
    ): Call<MobileCheckResponse>

    @FormUrlEncoded
    @POST("loadStudentProfile")
    fun loadStudentProfile(@Field("studentId") studentId: String): Call<StudentProfileResponse>

    // ---- student leaves ----

    /** Leaves applied by the students of the teacher userId. */
    @FormUrlEncoded
    @POST("loadStudentLeaves")
    fun loadStudentLeaves(@Field("userId") userId: Int): Call<StudentLeavesResponse>

    /** status is "Accepted" or "Rejected". */
    @FormUrlEncoded
    @POST("changeLeaveStatus")
    fun changeLeaveStatus(
        @Field("leaveId") leaveId: Int,
        @Field("status") status: String
    ): Call<MobileCheckResponse>

    // ---- exams, gallery, tutorials, holidays, school, notices, timetable, staff ----

    @FormUrlEncoded
    @POST("loadExamList")
    fun loadExamList(
        @Field("classId") classId: Int,
        @Field("schoolId") schoolId: Int,
        @Field("date") date: String
    ): Call<ExamListResponse>

    @FormUrlEncoded
    @POST("loadExamTimeTable")
    fun loadExamTimeTable(
        @Field("examId") examId: Int,
        @Field("classId") classId: Int
    ): Call<ExamTimeTableResponse>

    @FormUrlEncoded
    @POST("loadGalleryAlbum")
    fun loadGalleryAlbum(
        @Field("schoolId") schoolId: String,
        @Field("date") date: String
    ): Call<GalleryAlbumResponse>

    /** The items of one gallery album. */
    @FormUrlEncoded
    @POST("loadTGalleryAlbumData")
    fun loadTGalleryAlbumData(@Field("albumId") albumId: Int): Call<GalleryAlbumDataResponse>

    @FormUrlEncoded
    @POST("loadTutorialAlbum")
    fun loadTutorialAlbum(
        @Field("schoolId") schoolId: String,
        @Field("classId") classId: String,
        @Field("date") date: String
    ): Call<TutorialAlbumResponse>

    @FormUrlEncoded
    @POST("loadTutorialAlbumData")
    fun loadTutorialAlbumData(
        @Field("albumId") albumId: Int,
        @Field("schoolId") schoolId: Int
    ): Call<TutorialAlbumDataResponse>

    /** The school's holidays; date (yyyy-MM-dd, today) lets the server mark each one. */
    @FormUrlEncoded
    @POST("loadHolodays")
    fun loadHolodays(
        @Field("schoolId") schoolId: String,
        @Field("date") date: String
    ): Call<HolidayListResponce>

    @FormUrlEncoded
    @POST("loadSchoolInfo")
    fun loadSchoolInfo(@Field("schoolId") schoolId: String): Call<SchoolInfoResponce>

    /** Notices of a month (1-12) for recipient ("teacher"). */
    @FormUrlEncoded
    @POST("noticeList")
    fun noticeList(
        @Field("schoolId") schoolId: String,
        @Field("month") month: String,
        @Field("year") year: String,
        @Field("recipient") recipient: String
    ): Call<NoticeListResponce>

    /** A teacher's periods on weekDay: 1 Monday .. 6 Saturday, 7 Sunday. */
    @FormUrlEncoded
    @POST("getTeacherTimeTable")
    fun getTeacherTimeTable(
        @Field("schoolId") schoolId: String,
        @Field("weekDay") weekDay: String,
        @Field("userId") userId: String,
        @Field("date") date: String
    ): Call<TimeTableResponce>

    @FormUrlEncoded
    @POST("staffList")
    fun staffList(@Field("schoolId") schoolId: String): Call<StaffListResponse>

    // ---- pushes (FCM send, full URL) ----

    /** A push to a topic ("/topics/..."). */
    @POST
    fun sendNotification(@Url url: String, @Body notification: Notification): Call<NotificationResponce>

    /** A push to one device token. */
    @POST
    fun sendTockenNotification(@Url url: String, @Body notification: Notification): Call<NotificationTokenResponce>

    // ---- OTP by SMS and voice call (through PlivoApi.retrofit) ----

    @FormUrlEncoded
    @POST("sms")
    fun sendSMSOtp(@Field("to") to: String, @Field("body") body: String): Call<PlivoResponce>

    @FormUrlEncoded
    @POST("call")
    fun sendCallOtp(@Field("to") to: String, @Field("body") body: String): Call<PlivoResponce>
}
