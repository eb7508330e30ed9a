/*
 * Wraps a status flag, a list of Documents and an error text; keys absent from the payload leave
 * these nullable fields null.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProfileDoumentResponse {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("data")
    @Expose
    var data: List<Documents>? = null

    @SerializedName("error")
    @Expose
    var error: String? = null

}
