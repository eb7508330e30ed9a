/*
 * One post office in a PinCodeResponse. The capitalised serialized names match that answer's keys,
 * while the properties stay lower case.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PostOffice {
    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("District")
    @Expose
    var district: String? = null

    @SerializedName("State")
    @Expose
    var state: String? = null

    @SerializedName("Country")
    @Expose
    var country: String? = null
}
