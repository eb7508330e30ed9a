package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Whose attendance AttendanceFragment shows; HomeActivity puts it in the session's temp as JSON.
 */
class UserDetails {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("firstName")
    @Expose
    var firstName: String? = null

    @SerializedName("lastName")
    @Expose
    var lastName: String? = null
}
