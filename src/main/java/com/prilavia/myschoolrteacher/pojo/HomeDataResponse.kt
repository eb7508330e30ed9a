/*
 * Gson envelope that wraps one HomeData object under "data", with an "error" message and a
 * "status" flag, each null when absent.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HomeDataResponse {
    @SerializedName("data")
    @Expose
    var data: HomeData? = null
    @SerializedName("error")
    @Expose
    var error: String? = null
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

}
