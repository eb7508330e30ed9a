package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * className is non-null: UserListActivity builds an Array<String> of it.
 */
class ClassData {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("className")
    @Expose
    var className: String = ""
}
