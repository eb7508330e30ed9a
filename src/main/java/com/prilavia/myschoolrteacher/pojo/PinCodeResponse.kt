package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * India Post's pin-code answer (its keys). The service answers a one-element array of these;
 * Api's Gson takes the first element.
 */
class PinCodeResponse {
    @SerializedName("Status")
    @Expose
    var status: String? = null

    @SerializedName("PostOffice")
    @Expose
    var postOffice: List<PostOffice>? = null
}
