/*
 * Gson envelope holding a list of ExamTimeTable rows under "data" and a "status" flag, each null
 * when its key is absent.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExamTimeTableResponse {
    @SerializedName("data")
    @Expose
    var data: List<ExamTimeTable>? = null
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

}
