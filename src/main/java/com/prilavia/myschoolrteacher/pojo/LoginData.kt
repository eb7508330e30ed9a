package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The teacher from teacherLogin. LoginActivity adds dialCode, mobile and otp before keeping it as
 * JSON in the session's temp, where OtpVerificationActivity reads it back.
 */
class LoginData {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("firstName")
    @Expose
    var firstName: String? = null

    @SerializedName("lastName")
    @Expose
    var lastName: String? = null

    @SerializedName("mobile")
    @Expose
    var mobile: String? = null

    @SerializedName("dialCode")
    @Expose
    var dialCode: String? = null

    @SerializedName("otp")
    @Expose
    var otp: String? = null

    @SerializedName("profilePic")
    @Expose
    var profilePic: String? = null

    @SerializedName("schoolId")
    @Expose
    var schoolId: Int? = null

    @SerializedName("schoolName")
    @Expose
    var schoolName: String? = null

    @SerializedName("schoolLogo")
    @Expose
    var schoolLogo: String? = null

    @SerializedName("roleId")
    @Expose
    var roleId: Int? = null

    @SerializedName("roleName")
    @Expose
    var roleName: String? = null
}
