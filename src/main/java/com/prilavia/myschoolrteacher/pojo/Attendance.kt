/*
 * Gson model holding the "staff" list of attendance entries and the "staffName" object; either one
 * stays null when its key is absent.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Attendance {
    @SerializedName("staff")
    @Expose
    var staff: List<AttendanceData>? = null
    @SerializedName("staffName")
    @Expose
    var staffName: StaffName? = null

}
