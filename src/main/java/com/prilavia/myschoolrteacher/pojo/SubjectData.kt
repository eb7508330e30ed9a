/*
 * Gson model of one subject, holding its numeric id and its name, both nullable.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubjectData {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("subjectName")
    @Expose
    var subjectName: String? = null
}
