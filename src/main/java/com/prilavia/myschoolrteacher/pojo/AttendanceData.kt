package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One day of a staff member's attendance. status is p, hd, a, l or wo; intime and outtime are
 * HH:mm:ss or "-"; minutes is the day's worked time.
 */
class AttendanceData {
    @SerializedName("date")
    @Expose
    var date: String? = null

    @SerializedName("day")
    @Expose
    var day: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("intime")
    @Expose
    var intime: String? = null

    @SerializedName("outtime")
    @Expose
    var outtime: String? = null

    @SerializedName("hours")
    @Expose
    var hours: String? = null

    @SerializedName("minutes")
    @Expose
    var minutes: Int? = null
}
