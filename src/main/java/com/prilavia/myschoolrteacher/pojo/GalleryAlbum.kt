/*
 * Gson model of one gallery album with its id, name, cover photo address and image count. It is
 * Serializable, so the whole album can be passed on as one serialized object.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GalleryAlbum : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("albumName")
    @Expose
    var albumName: String? = null

    @SerializedName("coverphoto")
    @Expose
    var coverphoto: String? = null

    @SerializedName("imgCount")
    @Expose
    var imgCount: Int? = null
}
