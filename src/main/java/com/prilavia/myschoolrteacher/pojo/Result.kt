/*
 * Holds one message_id string; NotificationTokenResponce keeps a list of these under "results".
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Result {
    @SerializedName("message_id")
    @Expose
    var messageId: String? = null
}
