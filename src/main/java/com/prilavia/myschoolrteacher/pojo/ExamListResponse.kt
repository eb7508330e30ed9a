/*
 * Gson envelope holding a list of ExamList items under "data" and a "status" flag.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExamListResponse {
    @SerializedName("data")
    @Expose
    var data: List<ExamList>? = null
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

}
