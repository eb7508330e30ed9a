/*
 * Gson envelope for a class list: "data" holds ClassData items, "error" holds a message and
 * "status" holds a flag, each left null when absent.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ClassListResponse {
    @SerializedName("data")
    @Expose
    var data: List<ClassData>? = null
    @SerializedName("error")
    @Expose
    var error: String? = null
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

}
