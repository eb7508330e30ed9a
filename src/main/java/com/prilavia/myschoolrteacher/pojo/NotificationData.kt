/*
 * Holds title, body, img and uid strings; each defaults to an empty string, so a newly built
 * instance holds no nulls.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationData {
    @SerializedName("title")
    @Expose
    var title: String= ""

    @SerializedName("body")
    @Expose
    var body: String= ""


    @SerializedName("img")
    @Expose
    var img: String= ""

    @SerializedName("uid")
    @Expose
    var uid: String= ""

}
