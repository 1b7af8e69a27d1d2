/*
 * Opens the system chooser to share a plain-text message that links to the given content id.
 */
package com.example.util

import android.content.Context
import android.content.Intent

object ShareUtil {
    fun shareContent(context: Context, contentId: String, title: String) {
        try {
            val shareUrl = "https://app.example/pages/single.php?id=$contentId"
            val shareText = "فیلم/سریال «$title» را در اپ نمونه تماشا کنید:\n$shareUrl"
            
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareText)
            }
            // If starting the chooser throws, the exception is caught below and only logged.
            context.startActivity(Intent.createChooser(shareIntent, "اشتراک‌گذاری با..."))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
