/*
 * Holds one bank branch record read from JSON whose keys are upper-case, each mapped to a field by
 * its SerializedName. Every field is nullable, so a key that is absent from the payload leaves its
 * field null.
 */
package com.prilavia.myschoolrteacher.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IFSCResponse {
    @SerializedName("CENTRE")
    @Expose
    var cENTRE: String? = null

    @SerializedName("MICR")
    @Expose
    var mICR: String? = null

    @SerializedName("DISTRICT")
    @Expose
    var dISTRICT: String? = null

    /**
     * NEFT, UPI, RTGS and IMPS are nullable Booleans, so a missing flag reads as null rather than
     * false; check them with == true.
     */
    @SerializedName("NEFT")
    @Expose
    var nEFT: Boolean? = null

    @SerializedName("UPI")
    @Expose
    var uPI: Boolean? = null

    @SerializedName("RTGS")
    @Expose
    var rTGS: Boolean? = null

    @SerializedName("ADDRESS")
    @Expose
    var aDDRESS: String? = null

    @SerializedName("STATE")
    @Expose
    var sTATE: String? = null

    @SerializedName("BANK")
    @Expose
    var bANK: String? = null

    @SerializedName("IFSC")
    @Expose
    var iFSC: String? = null

    @SerializedName("IMPS")
    @Expose
    var iMPS: Boolean? = null

    @SerializedName("BRANCH")
    @Expose
    var bRANCH: String? = null

    @SerializedName("CITY")
    @Expose
    var cITY: String? = null

    @SerializedName("BANKCODE")
    @Expose
    var bANKCODE: String? = null

    @SerializedName("CONTACT")
    @Expose
    var cONTACT: String? = null

}
