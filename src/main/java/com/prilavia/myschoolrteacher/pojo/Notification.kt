/*
 * Pairs a recipient string under "to" with a NotificationData body; to starts empty and data
 * starts null until set.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

//Notification payload addressed to a device

class Notification {
    @SerializedName("to")
    @Expose
    var to: String = ""

    @SerializedName("data")
    @Expose
    var data: NotificationData? = null
}
