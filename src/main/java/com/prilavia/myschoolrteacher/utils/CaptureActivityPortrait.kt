package com.prilavia.myschoolrteacher.utils

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * zxing's scanner; the manifest locks it to portrait.
 */
class CaptureActivityPortrait : CaptureActivity()
