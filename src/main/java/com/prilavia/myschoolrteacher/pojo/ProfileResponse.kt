/*
 * Wraps one ProfileData with a status flag and an error text; absent keys leave the nullable
 * fields null.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProfileResponse {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("data")
    @Expose
    var data: ProfileData? = null

    @SerializedName("error")
    @Expose
    var error: String? = null

}
