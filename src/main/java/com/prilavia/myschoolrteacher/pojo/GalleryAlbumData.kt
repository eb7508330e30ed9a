package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An image or a video, told apart by imgUrl's extension.
 */
class GalleryAlbumData {
    @SerializedName("imgUrl")
    @Expose
    var imgUrl: String? = null
}
