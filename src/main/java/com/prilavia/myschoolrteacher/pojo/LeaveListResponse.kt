/*
 * Wraps a status flag, a list of Leaves and an error text; any key missing from the payload leaves
 * its field null.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LeaveListResponse {

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("data")
    @Expose
    var data: List<Leaves>? = null

    @SerializedName("error")
    @Expose
    var error: String? = null

}
