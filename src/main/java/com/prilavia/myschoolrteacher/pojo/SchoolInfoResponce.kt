/*
 * Wraps one SchoolData with a status flag and an error text; each field is null when its key is
 * absent.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SchoolInfoResponce {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("data")
    @Expose
    var data: SchoolData? = null

    @SerializedName("error")
    @Expose
    var error: String? = null

}
