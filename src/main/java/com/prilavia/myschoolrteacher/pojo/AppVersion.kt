/*
 * Pairs a version string with an importance flag; the no-argument constructor leaves both of them
 * null.
 */
package com.prilavia.myschoolrteacher.pojo

class AppVersion {
    var Version : String? = null
    var important : Boolean? = null

    constructor()

    constructor(Version: String, important: Boolean) {
        this.Version = Version
        this.important = important
    }
}
