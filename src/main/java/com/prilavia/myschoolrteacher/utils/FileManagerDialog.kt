/*
 * Shows a non-cancelable dialog with a transparent window and the view_file layout. Tapping the
 * close image dismisses the dialog and passes the checkbox state to the OnClose callback. The
 * callback is set with setOnClose, which returns the dialog so a call to show() can be chained
 * onto it.
 */
package com.prilavia.myschoolrteacher.utils

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.CheckBox
import android.widget.ImageView
import com.prilavia.myschoolrteacher.R

class FileManagerDialog(val activity: Activity) : Dialog(activity) {

    lateinit var onClose: OnClose

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so both window calls come
        // before super.onCreate and setContentView.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setContentView(R.layout.view_file)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
            // onClose is lateinit, so clicking close before setOnClose throws
            // UninitializedPropertyAccessException.
            onClose.onClose(findViewById<CheckBox>(R.id.checkBox).isChecked)
        }
    }

    fun setOnClose(onClose: OnClose): Dialog {
        this.onClose = onClose
        return this
    }

    fun interface OnClose {
        fun onClose(dontShow: Boolean)
    }
}
