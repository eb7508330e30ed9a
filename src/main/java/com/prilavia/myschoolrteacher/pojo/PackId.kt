/*
 * Maps a pack with id, Price and PackName keys; the JSON keys "Price" and "PackName" are
 * capitalised, unlike the Kotlin fields.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PackId {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("Price")
    @Expose
    var price: Int? = null

    @SerializedName("PackName")
    @Expose
    var packName: String? = null
}
