package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A student of a class and division. sudId is the student's user id, studentDetailsId the id their
 * chats are kept under; status (P, A or L) is the day's attendance that saveStudentAttendance sends back.
 */
class StudentList {
    @SerializedName("sudId")
    @Expose
    var sudId: Int? = null

    @SerializedName("studentDetailsId")
    @Expose
    var studentDetailsId: Int? = null

    @SerializedName("studName")
    @Expose
    var studName: String? = null

    @SerializedName("rollno")
    @Expose
    var rollno: String? = null

    @SerializedName("profilePic")
    @Expose
    var profilePic: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null
}
