/*
 * Shared views for screen states: a centered message for empty results, a message with a retry
 * button that calls the caller's onRetry, and a three-column grid of blank poster-shaped cards
 * shown while content loads.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.ui.theme.DarkSurface
import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextSecondary

/**
 * The padding is applied after the caller's modifier, so it sits inside any size or background the
 * caller sets.
 */
@Composable
fun EmptyState(message: String, modifier: Modifier = Modifier) {
    Text(
        text = message,
        modifier = modifier.padding(24.dp),
        color = TextSecondary,
        textAlign = TextAlign.Center
    )
}

@Composable
fun ErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // The error view does no retrying itself; what happens on tap is entirely up to the onRetry
    // the caller passes.
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = message, color = TextSecondary, textAlign = TextAlign.Center)
        Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = NeonPink)) {
            Text("تلاش مجدد")
        }
    }
}

/** Grey placeholder cards in the grid's three columns while the first page loads. */
@Composable
fun SkeletonMovieGrid(count: Int) {
    // The grid takes no modifier parameter and fills all the space its parent gives.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // count sets how many placeholder cards appear; zero draws an empty grid.
        items(count) {
            // aspectRatio 2/3 makes each card 1.5 times as tall as its column is wide, so a 100dp
            // column gives a 150dp card.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2f / 3f)
                    .background(DarkSurface, RoundedCornerShape(10.dp))
            ) {}
        }
    }
}
