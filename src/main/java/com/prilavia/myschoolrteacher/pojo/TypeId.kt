package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A notice's type; id picks the label colour (1 based).
 */
class TypeId {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("noticeName")
    @Expose
    var noticeName: String? = null
}
