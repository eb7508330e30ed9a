package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * divisionName is non-null: UserListActivity builds an Array<String> of it.
 */
class DivisionData {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("divisionName")
    @Expose
    var divisionName: String = ""
}
