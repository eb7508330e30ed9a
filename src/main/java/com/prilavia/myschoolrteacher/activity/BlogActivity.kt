/*
 * Shows a blog post in a WebView by appending the "LINK" intent extra to a fixed blog base URL,
 * with JavaScript and DOM storage enabled.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.prilavia.myschoolrteacher.R

class BlogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blog)

        val link = intent.getStringExtra("LINK")
        val uri = "https://www.campusnews.example/blog/$link"

        findViewById<WebView>(R.id.web).apply {
            loadUrl(uri)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webChromeClient = WebChromeClient()
            // A plain WebViewClient keeps followed links inside this WebView instead of handing
            // them to a browser.
            webViewClient = WebViewClient()
        }
    }
}
