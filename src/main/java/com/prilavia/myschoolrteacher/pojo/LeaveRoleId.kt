/*
 * Gson model of the role nested in LeaveDetailsId, holding its numeric id and its name.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LeaveRoleId {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("roleName")
    @Expose
    var roleName: String? = null
}
