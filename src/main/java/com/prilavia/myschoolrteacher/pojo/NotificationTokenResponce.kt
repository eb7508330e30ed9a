/*
 * Maps a send reply holding counts under multicast_id, success, failure and canonical_ids, plus a
 * list of Result entries. The counts are nullable Int, so a missing key gives null, not zero.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationTokenResponce {
    @SerializedName("multicast_id")
    @Expose
    var multicastId: Int? = null

    @SerializedName("success")
    @Expose
    var success: Int? = null

    @SerializedName("failure")
    @Expose
    var failure: Int? = null

    @SerializedName("canonical_ids")
    @Expose
    var canonicalIds: Int? = null

    @SerializedName("results")
    @Expose
    var results: List<Result>? = null
}
