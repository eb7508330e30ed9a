package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

//Response carrying the message id of a posted notification
class NotificationResponce {
    /**
     * This stays null when the response carries no "message_id" key.
     */
    @SerializedName("message_id")
    @Expose
    var messageId: String? = null
}
