package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One of the teacher's own leaves. leaveDate and tillDate are "MMM dd, yyyy hh:mm:ss a".
 */
class Leaves {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("subject")
    @Expose
    var subject: String? = null

    @SerializedName("reason")
    @Expose
    var reason: String? = null

    @SerializedName("leaveDate")
    @Expose
    var leaveDate: String? = null

    @SerializedName("tillDate")
    @Expose
    var tillDate: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("detailsId")
    @Expose
    var detailsId: LeaveDetailsId? = null
}
