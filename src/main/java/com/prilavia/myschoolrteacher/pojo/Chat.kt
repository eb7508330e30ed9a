/*
 * Chat message model built through a primary constructor whose parameters all have defaults, so
 * callers can name any subset. The two flags default to false and every other field to null.
 */
package com.prilavia.myschoolrteacher.pojo

class Chat(
    var mainKey: String? = null,
    var name: String? = null,
    var chat: String? = null,
    var stdId: Int? = null,
    var date: String? = null,
    var profile: String? = null,
    var attachment: String? = null,
    var filePath: String? = null,
    var fileName: String? = null,
    var fileExt: String? = null,
    var fileSize: Long? = null,
    var isDeleted: Boolean = false,
    var isCall: Boolean = false,
    var roomId: String? = null,
)
