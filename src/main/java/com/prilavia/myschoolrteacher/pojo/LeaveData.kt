/*
 * Carries one leave record, with each field filled from the JSON key named in its SerializedName;
 * every field is nullable, so absent keys stay null.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LeaveData {

    @SerializedName("fromDate")
    @Expose
    var fromDate: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("userDetailsId")
    @Expose
    var userDetailsId: Int? = null

    @SerializedName("photo")
    @Expose
    var photo: String? = null

    @SerializedName("tillDate")
    @Expose
    var tillDate: String? = null

    @SerializedName("subject")
    @Expose
    var subject: String? = null

    /**
     * The JSON key is spelled "reson" and must match the payload exactly, or this field will not
     * be filled.
     */
    @SerializedName("reson")
    @Expose
    var reson: String? = null


    @SerializedName("studName")
    @Expose
    var studName: String? = null
}
