/*
 * Maps a reply holding a status flag and a list of Datum; unlike similar wrappers, it has no error
 * field.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NoticeListResponce {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("data")
    @Expose
    var data: List<Datum>? = null

}
