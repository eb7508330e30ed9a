package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * pageName is the post's page address, which BlogActivity opens.
 */
class BlogList {
    @SerializedName("imageUrl")
    @Expose
    var imageUrl: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("pageName")
    @Expose
    var pageName: String? = null
}
