/*
 * Shows the class division layout, with a back icon that acts like the system back action; there
 * is no other logic.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.prilavia.myschoolrteacher.R

class ClassDivisionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_division)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }

    }
}
