/*
 * Asks for storage read and write permission with Dexter when its view is clicked, then opens the
 * activity's file picker. It goes on only when every permission is granted. If the session's saved
 * flag says to skip it, the picker opens at once; otherwise a FileManagerDialog is shown first and
 * the picker opens when it closes.
 */
package com.prilavia.myschoolrteacher.activity

import android.Manifest.permission
import android.view.View
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.prilavia.myschoolrteacher.utils.FileManagerDialog

internal class PickFileClickListener(private val activity: ChatScreenActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        Dexter.withContext(activity)
            .withPermissions(
                permission.READ_EXTERNAL_STORAGE,
                permission.WRITE_EXTERNAL_STORAGE
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // A partial or full denial does nothing here, with no message and no retry.
                    if (report.areAllPermissionsGranted()) {
                        if (activity.session.dontShowDialog()) activity.openFilePicker() else FileManagerDialog(
                            activity
                        )
                            .setOnClose {
                                // The choice the dialog hands back is saved before the picker
                                // opens, so a later click can skip the dialog.
                                activity.session.setDontShow(it)
                                activity.openFilePicker()
                            }
                            .show()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Continuing lets the system permission prompt appear again, with no rationale
                    // of its own shown first.
                    token.continuePermissionRequest()
                }
            }).onSameThread()
            .check()
    }
}
