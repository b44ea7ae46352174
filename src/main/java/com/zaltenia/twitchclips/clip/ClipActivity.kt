/*
 * Shows one clip by loading the clip_url extra into a full-screen WebView with JavaScript on.
 */
package com.zaltenia.twitchclips.clip

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

class ClipActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        // The !! throws if clip_url is missing.
        webView.loadUrl(intent.getStringExtra("clip_url")!!)
    }
}
