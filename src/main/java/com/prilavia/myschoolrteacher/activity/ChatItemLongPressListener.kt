/*
 * Shows or hides the chat delete icon after a long press on a chat item. Tapping the icon marks
 * that chat deleted and writes it back to the database.
 */
package com.prilavia.myschoolrteacher.activity

import android.view.View
import android.widget.ImageView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.pojo.Chat

class ChatItemLongPressListener(private val activity: ChatScreenActivity) : ChatScreenActivity.OnLongPress {
    override fun itemOnLongPress(data: Chat?) {
        if (data == null) {
            activity.findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
        } else {
            activity.findViewById<ImageView>(R.id.ivDelete).visibility = View.VISIBLE
            // Each long press replaces the icon's click listener, so a tap acts only on the most
            // recently pressed chat.
            activity.findViewById<ImageView>(R.id.ivDelete)
                .setOnClickListener {
                    data.isDeleted = true
                    // The record stays in place: it is rewritten under its mainKey with isDeleted
                    // set, and a null mainKey throws here.
                    activity.dataRef.child(data.mainKey!!).setValue(data)
                    activity.findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
                }
        }
    }

}
