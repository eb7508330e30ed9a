/*
 * Gson envelope for a division list: "data" holds DivisionData items, "error" holds a message and
 * "status" holds a flag, each null when absent.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DivisionListResponse {
    @SerializedName("data")
    @Expose
    var data: List<DivisionData>? = null
    @SerializedName("error")
    @Expose
    var error: String? = null
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

}
