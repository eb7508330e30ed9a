/*
 * Gson model of one timetable period. The subject, class, division and times are all strings, so
 * any formatting or arithmetic on startTime, endTime and minute is left to the caller.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One period; minute is its length as "H:mm".
 */
class TimeTable {
    @SerializedName("subjectName")
    @Expose
    var subjectName: String? = null

    @SerializedName("className")
    @Expose
    var className: String? = null

    @SerializedName("division")
    @Expose
    var division: String? = null

    @SerializedName("startTime")
    @Expose
    var startTime: String? = null

    @SerializedName("endTime")
    @Expose
    var endTime: String? = null

    @SerializedName("minute")
    @Expose
    var minute: String? = null
}
