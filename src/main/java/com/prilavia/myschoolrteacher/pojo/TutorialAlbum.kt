/*
 * Gson model of one tutorial album with its id, cover image address and item count. It is
 * Serializable, so the album can be handed on as one serialized object.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * tutorial is the album's name.
 */
class TutorialAlbum : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("tutorial")
    @Expose
    var tutorial: String? = null

    @SerializedName("coverphoto")
    @Expose
    var coverphoto: String? = null

    @SerializedName("imgCount")
    @Expose
    var imgCount: Int? = null
}
