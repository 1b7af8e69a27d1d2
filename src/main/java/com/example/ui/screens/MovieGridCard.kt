/*
 * Lays out one content tile as a rounded, tappable column: a fixed-ratio box with the centred
 * title, then the year and, when present, a rating line.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.ContentItem
import com.example.ui.theme.DarkSurface
import com.example.ui.theme.GoldIMDb
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

/** Grid card of one title: title, year and IMDb rating; a tap calls back with the item's id. */
@Composable
fun MovieGridCard(movie: ContentItem, onClick: (String) -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so HomeScreen's width(120.dp) bounds fillMaxWidth while a
    // grid cell fills its column; clip precedes background to round the surface, and clickable
    // precedes padding so the 8.dp margin is tappable too.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(DarkSurface)
            .clickable { onClick(movie.id) }
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Width over height is 1.4: a 120.dp card leaves 104.dp inside the padding, so this box is
        // about 74.dp tall whatever the title length.
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(1.4f),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = movie.title ?: "",
                color = TextPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The year line is always drawn, empty when null, while the rating line below is left out
        // when empty, so cards without a rating are one line shorter.
        Text(text = movie.year ?: "", color = TextSecondary, fontSize = 11.sp)
        if (!movie.imdb.isNullOrEmpty()) {
            Text(text = "IMDb ${movie.imdb}", color = GoldIMDb, fontSize = 11.sp)
        }
    }
}
