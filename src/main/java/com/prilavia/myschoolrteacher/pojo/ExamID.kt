/*
 * Gson model for an exam, with access, name, from and to dates, an id, and a classId field. It
 * implements Serializable, so instances can pass through Java serialization.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ExamID : Serializable {
    @SerializedName("access")
    @Expose
    var access: String? = null
    /**
     * Unlike the other fields, this one is non-null, starts at 0 and has no Gson annotations.
     */
    var classId = 0

    @SerializedName("examName")
    @Expose
    var examName: String? = null

    @SerializedName("fromDate")
    @Expose
    var fromDate: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("toDate")
    @Expose
    var toDate: String? = null

}
