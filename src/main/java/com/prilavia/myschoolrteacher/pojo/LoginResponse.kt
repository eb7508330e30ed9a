/*
 * Wraps one LoginData with a status flag and an error text; a key absent from the reply leaves its
 * nullable field null.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginResponse {

    @SerializedName("data")
    @Expose
    var data: LoginData? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("error")
    @Expose
    var error: String? = null
}
