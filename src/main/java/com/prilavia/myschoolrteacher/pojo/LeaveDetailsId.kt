/*
 * Gson model of a leave applicant, with an id, the name parts, a picture address and a nested
 * role.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Who applied for a leave (Leaves.detailsId).
 */
class LeaveDetailsId {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("firstName")
    @Expose
    var firstName: String? = null

    @SerializedName("lastName")
    @Expose
    var lastName: String? = null

    @SerializedName("imgUrl")
    @Expose
    var imgUrl: String? = null

    /**
     * roleId here is a nested LeaveRoleId object, unlike the plain Int of the same key in
     * LoginData.
     */
    @SerializedName("roleId")
    @Expose
    var roleId: LeaveRoleId? = null
}
