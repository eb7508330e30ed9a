/*
 * Gson model for one record with content, an id, a date string, a recipient and a nested TypeId
 * object.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Datum {
    @SerializedName("content")
    @Expose
    var content: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("noticeDate")
    @Expose
    var noticeDate: String? = null
    @SerializedName("recipient")
    @Expose
    var recipient: String? = null
    /**
     * This field is an object type, so the "typeId" value must be a JSON object and not a bare
     * number for Gson to parse it.
     */
    @SerializedName("typeId")
    @Expose
    var typeId: TypeId? = null

}
