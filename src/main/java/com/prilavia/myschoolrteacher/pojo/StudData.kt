/*
 * Gson model of one student's details, as nested in StudentProfileData under studData. Every field
 * is nullable and stays null when the JSON lacks its key.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A student's profile; addName is the street address.
 */
class StudData {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("firstName")
    @Expose
    var firstName: String? = null

    @SerializedName("lastName")
    @Expose
    var lastName: String? = null

    /**
     * The JSON key is the single lower-case word emailid. The property may be renamed, but the
     * serialized name has to match the key as sent.
     */
    @SerializedName("emailid")
    @Expose
    var emailid: String? = null

    @SerializedName("mobileNo")
    @Expose
    var mobileNo: String? = null

    @SerializedName("imgUrl")
    @Expose
    var imgUrl: String? = null

    @SerializedName("addName")
    @Expose
    var addName: String? = null

    @SerializedName("city")
    @Expose
    var city: String? = null

    @SerializedName("state")
    @Expose
    var state: String? = null

    @SerializedName("country")
    @Expose
    var country: String? = null

    /**
     * Kept as a string, so a pin code with a leading zero is not altered as a number would be.
     */
    @SerializedName("pinCode")
    @Expose
    var pinCode: String? = null

    @SerializedName("bloodGroup")
    @Expose
    var bloodGroup: String? = null
}
