/*
 * Gson envelope of a status flag, an error text and a list of TutorialAlbum; any of them is null
 * when the JSON omits it.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TutorialAlbumResponse {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("data")
    @Expose
    var data: List<TutorialAlbum>? = null

    @SerializedName("error")
    @Expose
    var error: String? = null
}
