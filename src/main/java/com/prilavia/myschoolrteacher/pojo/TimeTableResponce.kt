package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Read through getStatus() and getData(), as TimeTableFragment calls them; the fields stay private
 * so that Kotlin makes no getters of the same names.
 */
class TimeTableResponce {
    @SerializedName("status")
    @Expose
    private var status: Boolean? = null

    @SerializedName("data")
    @Expose
    private var data: List<TimeTable>? = null

    fun getStatus(): Boolean? = status

    fun getData(): List<TimeTable>? = data
}
