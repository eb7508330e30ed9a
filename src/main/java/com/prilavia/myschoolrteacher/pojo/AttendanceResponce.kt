/*
 * Gson envelope that wraps a single Attendance under "data" next to a "status" flag; a missing key
 * leaves its field null.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AttendanceResponce {
    @SerializedName("data")
    @Expose
    var data: Attendance? = null
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

}
