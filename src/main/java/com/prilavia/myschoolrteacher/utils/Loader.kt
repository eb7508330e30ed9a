/*
 * Provides a non-cancelable dialog with a transparent window and one layout that holds three
 * Lottie animations, a message view and Ok/Close buttons. Each mode method calls show() first,
 * then switches visibility so that only the animation and buttons for that mode appear. Because
 * every mode works on the same views, a change made by one mode stays on this instance until
 * another mode resets it. Button handlers dismiss the dialog before they call the caller's
 * listener. The no-argument warning() only shows a toast, and singleChoice opens a separate
 * AlertDialog.
 */
package com.prilavia.myschoolrteacher.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import com.airbnb.lottie.LottieAnimationView
import com.prilavia.myschoolrteacher.R

/**
 * An empty or null massage hides the message view when the layout is created; otherwise the view
 * shows the text.
 */
class Loader(val activity: Activity, private val massage: String? = "") : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setContentView(R.layout.view_loader)
        if (TextUtils.isEmpty(massage))
            findViewById<TextView>(R.id.tvMassage).visibility = View.GONE
        else
            findViewById<TextView>(R.id.tvMassage).text = massage
    }

    //LOADING VIEW
    fun loading(): Dialog {
        // The first show() runs onCreate and inflates the layout, so the findViewById calls below
        // can find their views only after it.
        show()
        // Loading mode makes the card flat and transparent and uses lottieSuccess as the spinner,
        // so only the animation is visible. It hides the message even when massage is set. The
        // method returns the dialog so the caller can dismiss it later.
        findViewById<CardView>(R.id.cvRoot).cardElevation = 0F
        findViewById<TextView>(R.id.tvMassage).visibility = View.GONE
        findViewById<CardView>(R.id.cvRoot).setCardBackgroundColor(activity.resources.getColor(R.color.transferent))
        findViewById<LottieAnimationView>(R.id.lottieSuccess).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lottieWarning).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottieDone).visibility = View.GONE
        findViewById<Button>(R.id.btnOk).visibility = View.GONE
        findViewById<Button>(R.id.btnClose).visibility = View.GONE
        return this
    }

    //WARNING VIEW
    fun warning() {
        // Shows massage as a short toast and does not show the dialog.
        Toast.makeText(activity,massage,Toast.LENGTH_SHORT).show()
    }

    //WARNING VIEW
    fun warning(closeClickListener: CloseClickListener) {
        show()
        // Success and warning modes do not restore the card elevation, background or message view.
        // After loading() on the same instance, the card stays flat and transparent and the
        // message stays hidden.
        findViewById<LottieAnimationView>(R.id.lottieSuccess).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottieDone).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottieWarning).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnClose).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnOk).visibility = View.GONE
        // The listener runs after dismiss(), so the dialog is already hidden when the listener is
        // called.
        findViewById<Button>(R.id.btnClose).setOnClickListener {
            dismiss()
            closeClickListener.onCloseClick()
        }
    }

    //SUCCESS VIEW
    fun success() {
        // In this variant, Close only dismisses the dialog and notifies no one.
        show()
        findViewById<LottieAnimationView>(R.id.lottieSuccess).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottieWarning).visibility = View.GONE
        findViewById<Button>(R.id.btnOk).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottieDone).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnClose).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }

    //SUCCESS VIEW
    fun success(closeClickListener: CloseClickListener) {
        // Same layout as success(), but Close also calls the listener after dismissing the dialog.
        show()
        findViewById<LottieAnimationView>(R.id.lottieSuccess).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottieWarning).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottieDone).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnClose).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnOk).visibility = View.GONE
        findViewById<Button>(R.id.btnClose).setOnClickListener {
            dismiss()
            closeClickListener.onCloseClick()
        }
    }

    //ERROR-RETRY VIEW
    fun retry(
            okClickListener: OkClickListener,
            closeClickListener: CloseClickListener
    ) {
        show()
        findViewById<LottieAnimationView>(R.id.lottieSuccess).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottieWarning).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lottieDone).visibility = View.GONE
        findViewById<Button>(R.id.btnClose).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnOk).visibility = View.VISIBLE
        // No other mode resets this label, so a later permission() on the same instance also shows
        // "Retry" on Ok.
        findViewById<Button>(R.id.btnOk).text = "Retry"
        findViewById<Button>(R.id.btnClose).setOnClickListener {
            dismiss()
            closeClickListener.onCloseClick()
        }
        findViewById<Button>(R.id.btnOk).setOnClickListener {
            dismiss()
            okClickListener.onOkClick()
        }
    }

    //PERMISSION VIEW
    fun permission(
            rawRes: Int,
            onCloseListener: CloseClickListener,
            onOkListener: OkClickListener
    ) {
        show()

        findViewById<LottieAnimationView>(R.id.lottieSuccess).visibility = View.VISIBLE
        // Replaces the spinner animation with the caller's raw resource, so a later loading() on
        // this instance plays rawRes.
        findViewById<LottieAnimationView>(R.id.lottieSuccess).setAnimation(rawRes)
        findViewById<LottieAnimationView>(R.id.lottieWarning).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottieDone).visibility = View.GONE
        findViewById<Button>(R.id.btnClose).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnOk).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnClose).setOnClickListener {
            dismiss()
            onCloseListener.onCloseClick()
        }
        findViewById<Button>(R.id.btnOk).setOnClickListener {
            dismiss()
            onOkListener.onOkClick()
        }
    }

    fun singleChoice(list: Array<out String?>, listener: OnItemClick) {
        val builder = AlertDialog.Builder(activity)
        // A checked index of -1 preselects no item. A tap dismisses the list and reports the
        // tapped item's position.
        builder.setSingleChoiceItems(list, -1) { dialogInterface, i ->
            dialogInterface.dismiss()
            listener.onItemClick(i)
        }
        builder.setCancelable(false)
        // These calls use null-safe access because this Loader may never have been shown, in which
        // case findViewById finds nothing. They hide views on the Loader itself, not on the
        // AlertDialog.
        findViewById<LottieAnimationView>(R.id.lottieSuccess)?.visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottieWarning)?.visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottieDone)?.visibility = View.GONE
        findViewById<Button>(R.id.btnClose)?.visibility = View.GONE
        findViewById<Button>(R.id.btnOk)?.visibility = View.GONE
        builder.create().show()
    }

    fun interface CloseClickListener {
        fun onCloseClick()
    }

    fun interface OkClickListener {
        fun onOkClick()
    }

    /**
     * This is not a fun interface, so Kotlin callers must pass an object expression rather than a
     * lambda.
     */
    interface OnItemClick {
        fun onItemClick(position: Int)
    }
}
