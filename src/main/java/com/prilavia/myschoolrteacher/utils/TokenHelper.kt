package com.prilavia.myschoolrteacher.utils

/**
 * The device token as stored under app_token/<userId>.
 */
class TokenHelper {
    var token: String? = null
}
