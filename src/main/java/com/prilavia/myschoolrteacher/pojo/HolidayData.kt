/*
 * Gson model for one holiday entry, with a start date string, a title, an id and a status that is
 * text, not a boolean.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HolidayData {
    /**
     * These JSON keys start with a capital letter, so the SerializedName values, not the lowercase
     * property names, must match the server.
     */
    @SerializedName("HolidaySdate")
    @Expose
    var holidaySdate: String? = null
    @SerializedName("HolidayTitle")
    @Expose
    var holidayTitle: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("status")
    @Expose
    var status: String? = null

}
