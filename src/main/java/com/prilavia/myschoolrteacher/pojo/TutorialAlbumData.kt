/*
 * Gson model of one item in a tutorial album, holding its address in imgUrl and a text
 * description.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A tutorial video.
 */
class TutorialAlbumData {
    @SerializedName("imgUrl")
    @Expose
    var imgUrl: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null
}
