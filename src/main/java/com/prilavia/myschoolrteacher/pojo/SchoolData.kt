/*
 * Gson model of a school with its id, name, logo address and a nested SchoolAddress. expiryDate
 * stays a plain string that callers must parse with the stated pattern themselves.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * expiryDate is "MMM dd, yyyy hh:mm:ss a".
 */
class SchoolData {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("logo")
    @Expose
    var logo: String? = null

    @SerializedName("addId")
    @Expose
    var addId: SchoolAddress? = null

    @SerializedName("expiryDate")
    @Expose
    var expiryDate: String? = null
}
