/*
 * Describes a chat entry by its keys, title, name, type, image and two person ids. The empty
 * constructor leaves every field null, while the full constructor needs the first five values.
 */
package com.prilavia.myschoolrteacher.pojo

class ChatTitle {
    var mainKey: String? = null
    var chatKey: String? = null
    var chatTitle: String? = null
    var chatName: String? = null
    var type: String? = null
    var img: String? = null
    var personId1: Int? = null
    var personId2: Int? = null

    constructor()
    /**
     * When omitted, img defaults to an empty string rather than null, while both person ids
     * default to null; this leaves the two constructors with different img values.
     */
    constructor(
        mainKey: String?,
        chatKey: String?,
        chatTitle: String?,
        chatName: String?,
        type: String?,
        img: String? = "",
        personId1: Int? = null,
        personId2: Int? = null

    ) {
        this.mainKey = mainKey
        this.chatKey = chatKey
        this.chatTitle = chatTitle
        this.chatName = chatName
        this.type = type
        this.img = img
        this.personId1 = personId1
        this.personId2 = personId2
    }

}
