/*
 * Holds an id, a name and a count, all non-null and all required at construction.
 */
package com.prilavia.myschoolrteacher.pojo

class ChatDBData(
    var id: Int,
    var name: String,
    var count: Int
)
