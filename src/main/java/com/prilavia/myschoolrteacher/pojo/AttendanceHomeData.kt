/*
 * Gson model for one attendance record, with an id, in and out times kept as strings, and an
 * integer "minute" value.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AttendanceHomeData {
    @SerializedName("id")
    @Expose
    var id: Int? = null
    /**
     * The times are plain strings, so callers must parse them before comparing. A key missing from
     * the JSON leaves its field null.
     */
    @SerializedName("inTime")
    @Expose
    var inTime: String? = null
    @SerializedName("minute")
    @Expose
    var minute: Int? = null
    @SerializedName("outTime")
    @Expose
    var outTime: String? = null

}
