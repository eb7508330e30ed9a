/*
 * Extends the androidx FileProvider without overriding anything, so it inherits all of its
 * behaviour.
 */
package com.prilavia.myschoolrteacher.utils

import androidx.core.content.FileProvider

class MyFileProvider : FileProvider()
