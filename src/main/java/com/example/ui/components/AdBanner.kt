/*
 * Shared helpers for ads and outside links. AdBanner draws an AdItem's title as a tappable
 * bordered card and hands its link to openLink, which starts an activity for the URI with the
 * given action and catches any failure.
 */
package com.example.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AdItem
import com.example.ui.theme.DarkSurface
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.TextPrimary

/** Opens a link, a mailto: or a tel: address in the app that handles it; none found is ignored. */
fun Context.openLink(uri: String, action: String = Intent.ACTION_VIEW) {
    try {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as
        // the application context.
        startActivity(Intent(action, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        // A failure, for example no app for the URI's scheme, is only printed, so the tap does
        // nothing visible.
        e.printStackTrace()
    }
}

/** One ad: its title on a card; a tap opens its link. */
@Composable
fun AdBanner(ad: AdItem, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // An ad without a title shows an empty card, and one without link_url ignores taps. clip comes
    // before background and clickable, so both follow the rounded corners.
    Text(
        text = ad.title ?: "",
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(DarkSurface)
            .border(1.dp, ElectricBlue.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
            .clickable { ad.link_url?.let { context.openLink(it) } }
            .padding(16.dp),
        color = TextPrimary,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}
