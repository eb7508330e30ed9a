/*
 * Unlike the other wrappers, takes status, a UserDetailsS list and error as non-null constructor
 * parameters; the list is read from the "data" key into myData.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StaffListResponse(
    @SerializedName("status")
    @Expose
    var status: Boolean, @SerializedName("data")
    @Expose
    var myData: List<UserDetailsS>, @SerializedName("error")
    @Expose
    var error: String
)
