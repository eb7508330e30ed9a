/*
 * Gson model for one exam timetable row, with a date, start and end times, a subject id and name,
 * and minimum and total marks.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExamTimeTable {
    @SerializedName("endtime")
    @Expose
    var endtime: String? = null
    @SerializedName("examDate")
    @Expose
    var examDate: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    /**
     * Marks arrive as strings, not numbers, so callers must parse them before comparing or summing
     * them. A missing key leaves the field null.
     */
    @SerializedName("miniMarks")
    @Expose
    var miniMarks: String? = null
    @SerializedName("starttime")
    @Expose
    var starttime: String? = null
    @SerializedName("subid")
    @Expose
    var subid: Int? = null
    @SerializedName("subjectname")
    @Expose
    var subjectname: String? = null
    @SerializedName("totalmarks")
    @Expose
    var totalmarks: String? = null

}
