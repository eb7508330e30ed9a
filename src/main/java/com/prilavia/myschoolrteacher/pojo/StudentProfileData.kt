/*
 * Gson model pairing one student's details with the list of their documents, read from the keys
 * studData and studDocu.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudentProfileData {
    @SerializedName("studData")
    @Expose
    var studData: StudData? = null

    @SerializedName("studDocu")
    @Expose
    var studDocu: List<Documents>? = null
}
