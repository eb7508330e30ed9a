/*
 * Gson model of the address nested in SchoolData under addId. All five fields are nullable
 * strings, so pinCode keeps its text exactly as sent, leading zeros included.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SchoolAddress {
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

    @SerializedName("pinCode")
    @Expose
    var pinCode: String? = null
}
