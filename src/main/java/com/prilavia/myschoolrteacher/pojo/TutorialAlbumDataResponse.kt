/*
 * Gson envelope of a status flag, an error text and a list of TutorialAlbumData; each is null when
 * its key is missing.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TutorialAlbumDataResponse {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("data")
    @Expose
    var data: List<TutorialAlbumData>? = null

    @SerializedName("error")
    @Expose
    var error: String? = null
}
