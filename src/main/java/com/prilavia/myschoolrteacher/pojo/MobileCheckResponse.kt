/*
 * Holds a reply with a status flag, an error text and a plain string under "data", each null when
 * its key is absent.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MobileCheckResponse {
    @SerializedName("data")
    @Expose
    var data: String? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("error")
    @Expose
    var error: String? = null
}
