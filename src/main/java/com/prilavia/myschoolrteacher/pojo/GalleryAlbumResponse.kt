/*
 * Gson envelope holding a list of GalleryAlbum items under "data" and a "status" flag, each null
 * when absent.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GalleryAlbumResponse {
    @SerializedName("data")
    @Expose
    var data: List<GalleryAlbum>? = null
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

}
