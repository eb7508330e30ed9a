/*
 * Declares the AppRater class, which has no members, fields or behaviour.
 */
package com.prilavia.myschoolrteacher.utils

class AppRater
