/*
 * Shows a horizontally scrolling gallery of documents read as JSON from the session's temp value,
 * then jumps to the position passed in the intent.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.adapter.GalleryAdapter
import com.prilavia.myschoolrteacher.pojo.Documents
import com.prilavia.myschoolrteacher.utils.SessionManager
import java.lang.reflect.Type

class ViewImageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_image)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        val gson = Gson()
        // The TypeToken keeps the List<Documents> element type at runtime, so Gson builds
        // Documents objects rather than generic maps.
        val type: Type = object : TypeToken<List<Documents>>() {}.type
        // getTemp must return a non-null JSON array of Documents, or this line throws before any
        // view is filled.
        val list: List<Documents> =
            gson.fromJson(SessionManager(this@ViewImageActivity).getTemp()!! ,type)
        // the "USERID" extra carries the position of the image to show first
        val pos = intent.extras!!.getInt("USERID")

        findViewById<RecyclerView>(R.id.rvImg).layoutManager =
            LinearLayoutManager(this@ViewImageActivity, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvImg).adapter = GalleryAdapter(this@ViewImageActivity, list)
        // Runs after the adapter is attached, so the position refers to this list.
        findViewById<RecyclerView>(R.id.rvImg).scrollToPosition(pos)
    }
}
