/*
 * Gson model carrying a single nullable id read from the JSON key id.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AllStaff {
    @SerializedName("id")
    @Expose
    var id: Int? = null
}
