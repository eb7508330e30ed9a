package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The teacher's profile. name is the street address. The edit screens send a fresh one holding
 * only the fields they change (address: name, city, state, country, pin; bank: bankName, ifscCode,
 * branch, accNo).
 */
class ProfileData {
    @SerializedName("userId")
    @Expose
    var userId: Int? = null

    @SerializedName("firstName")
    @Expose
    var firstName: String? = null

    @SerializedName("lastName")
    @Expose
    var lastName: String? = null

    @SerializedName("role")
    @Expose
    var role: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("mobileNo")
    @Expose
    var mobileNo: String? = null

    @SerializedName("imgUrl")
    @Expose
    var imgUrl: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("city")
    @Expose
    var city: String? = null

    @SerializedName("state")
    @Expose
    var state: String? = null

    @SerializedName("country")
    @Expose
    var country: String? = null

    @SerializedName("pin")
    @Expose
    var pin: String? = null

    @SerializedName("bankName")
    @Expose
    var bankName: String? = null

    @SerializedName("ifscCode")
    @Expose
    var ifscCode: String? = null

    @SerializedName("branch")
    @Expose
    var branch: String? = null

    @SerializedName("accNo")
    @Expose
    var accNo: String? = null
}
