/*
 * Gson model for one document, holding only its image address.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Documents {
    @SerializedName("imgUrl")
    @Expose
    var imgUrl: String? = null
}
