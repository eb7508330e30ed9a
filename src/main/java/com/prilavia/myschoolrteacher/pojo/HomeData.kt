/*
 * Gson model that combines lists of all staff and present staff, one AttendanceHomeData record and
 * an image string. Each field is null when its key is missing from the JSON.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HomeData {

    @SerializedName("allStaff")
    @Expose
    var allStaff: List<AllStaff>? = null
    @SerializedName("attendanceData")
    @Expose
    var attendanceData: AttendanceHomeData? = null
    @SerializedName("img")
    @Expose
    var img: String? = null
    @SerializedName("presentStaff")
    @Expose
    var presentStaff: List<PresentStaff>? = null

}
