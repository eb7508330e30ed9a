/*
 * Gson envelope holding a list of GalleryAlbumData items under "data" and a "status" flag, each
 * null when absent.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GalleryAlbumDataResponse {
    @SerializedName("data")
    @Expose
    var data: List<GalleryAlbumData>? = null
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

}
