/*
 * Gson model that links an id and an access string to a nested ExamID object under "examID".
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExamList {
    @SerializedName("access")
    @Expose
    var access: String? = null
    @SerializedName("examID")
    @Expose
    var examID: ExamID? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null

}
