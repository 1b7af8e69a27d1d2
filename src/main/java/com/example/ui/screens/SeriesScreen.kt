/*
 * Shows the series catalogue as a paged three-column grid driven by the view model's `uiState`
 * flow, with a row of active-filter badges above it and a filter bottom sheet on top. Each
 * emission of `uiState` recomposes the screen. The state picks between a skeleton, an empty
 * message, an error with retry, or the grid. User actions go back to the view model through
 * `clearFilters`, `refresh`, `applyFilters` and `loadNextPage`. The only local state is the flag
 * that shows or hides the sheet.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.EmptyState
import com.example.ui.components.ErrorState
import com.example.ui.components.FilterBottomSheet
import com.example.ui.components.SkeletonMovieGrid
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextPrimary
import com.example.ui.viewmodel.SeriesViewModel

@Composable
fun SeriesScreen(
    viewModel: SeriesViewModel,
    onNavigateToDetail: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // `collectAsState` subscribes to the flow for as long as this composable is in composition,
    // and it recomposes on every new state. Every branch below reads this same snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // `remember` keeps the sheet flag across recompositions but not across activity recreation, so
    // a configuration change closes the sheet.
    var isFilterSheetOpen by remember { mutableStateOf(false) }

    Scaffold(
        modifier = modifier,
        topBar = {
            Text(
                text = "سریال‌ها",
                modifier = Modifier.padding(16.dp),
                color = TextPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { isFilterSheetOpen = true },
                containerColor = NeonPink,
                contentColor = Color.White
            ) {
                // Tapping the button only sets the local flag. The sheet itself is composed at the
                // bottom of this function.
                Icon(imageVector = Icons.Default.Tune, contentDescription = "فیلترها")
            }
        },
        containerColor = DarkBackground
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The whole badge row, including the clear button, is left out when
            // `hasActiveFilters()` is false, so no empty strip takes up vertical space.
            if (uiState.filterState.hasActiveFilters()) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("فیلترها:", color = TextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    
                    // `weight(1f)` gives the scrolling badges only the width left over after the
                    // label and the clear button. Without it, many badges could push the clear
                    // button off screen.
                    Box(modifier = Modifier.weight(1f)) {
                        LazyRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // `takeIf { it.isNotEmpty() }` treats null and an empty string the
                            // same way, so neither adds a badge.
                            uiState.filterState.genreName?.takeIf { it.isNotEmpty() }?.let { name ->
                                item { ActiveFilterBadge(name) }
                            }
                            uiState.filterState.countryName?.takeIf { it.isNotEmpty() }?.let { name ->
                                item { ActiveFilterBadge(name) }
                            }
                            // Any non-empty `dub` value other than "dub" gets the subtitle label,
                            // not just one specific value.
                            uiState.filterState.dub?.takeIf { it.isNotEmpty() }?.let { state ->
                                item { ActiveFilterBadge(if (state == "dub") "دوبله" else "زیرنویس") }
                            }
                            uiState.filterState.imdb?.takeIf { it.isNotEmpty() }?.let { score ->
                                item { ActiveFilterBadge("امتیاز +$score") }
                            }
                            // One badge covers the year range when either bound is set. A missing
                            // bound shows as blank, so yearFrom "2010" with yearTo null gives a
                            // label that ends right after the connecting word.
                            if (!uiState.filterState.yearFrom.isNullOrEmpty() || !uiState.filterState.yearTo.isNullOrEmpty()) {
                                item {
                                    val rangeStr = "سال ${uiState.filterState.yearFrom ?: ""} تا ${uiState.filterState.yearTo ?: ""}"
                                    ActiveFilterBadge(rangeStr)
                                }
                            }
                            uiState.filterState.sortBy?.takeIf { it.isNotEmpty() }?.let { sort ->
                                item {
                                    // Sort keys not listed here are shown as their raw value
                                    // instead of being hidden.
                                    val sortName = when(sort) {
                                        "new" -> "جدیدترین"
                                        "old" -> "قدیمی‌ترین"
                                        "imdb" -> "امتیاز"
                                        else -> sort
                                    }
                                    ActiveFilterBadge(sortName)
                                }
                            }
                        }
                    }

                    // Clearing goes through the view model. The badge row disappears once the new
                    // state reports no active filters.
                    TextButton(
                        onClick = { viewModel.clearFilters() },
                        colors = ButtonDefaults.textButtonColors(contentColor = NeonPink),
                        contentPadding = PaddingValues(horizontal = 8.dp)
                    ) {
                        Text("پاک کردن", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // `weight(1f)` lets the content area take the height left below the optional badge
            // row.
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // The skeleton appears only on a load with nothing to show yet. A next-page load
                // with items already present falls through to the grid, so existing cards stay
                // visible.
                if (uiState.isLoading && uiState.series.isEmpty()) {
                    SkeletonMovieGrid(count = 9)
                } else if (uiState.series.isEmpty() && !uiState.isLoading && uiState.error == null) {
                    EmptyState(
                        message = "سریالی با این مشخصات یافت نشد.",
                        modifier = Modifier.align(Alignment.Center)
                    )
                } else if (uiState.error != null && uiState.series.isEmpty()) {
                    ErrorState(
                        message = uiState.error ?: "خطایی در بارگیری سریال‌ها رخ داد.",
                        onRetry = { viewModel.refresh() },
                        modifier = Modifier.align(Alignment.Center)
                    )
                } else {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Keying by `id` keeps each card's position and state as pages are
                        // appended. Lazy grids reject duplicate keys, so every series id in the
                        // list must be unique.
                        items(
                            uiState.series,
                            key = { it.id }
                        ) { movie ->
                            MovieGridCard(
                                movie = movie,
                                onClick = { onNavigateToDetail(movie.id) }
                            )
                        }

                        // While more pages may exist, one extra footer item is appended after the
                        // cards. It shows a spinner and requests the next page.
                        if (!uiState.isEndReached) {
                            // `maxLineSpan` is 3 here, so the footer takes a whole row by itself
                            // instead of one cell.
                            item(span = { GridItemSpan(maxLineSpan) }) {
                                Box(
                                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator(color = NeonPink, strokeWidth = 2.dp)
                                    // Reaching the footer triggers loading of the next page
                                    LaunchedEffect(Unit) {
                                        viewModel.loadNextPage()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The sheet is composed outside the Scaffold only while the flag is set. `onApply` here only
    // forwards the chosen state, and only `onDismiss` clears the flag.
    if (isFilterSheetOpen) {
        FilterBottomSheet(
            initialState = uiState.filterState,
            genres = uiState.genres,
            countries = uiState.countries,
            onDismiss = { isFilterSheetOpen = false },
            onApply = { viewModel.applyFilters(it) }
        )
    }
}

/**
 * Draws one read-only filter chip: a pink tint at 15% opacity, a thin solid pink border and small
 * pink text. It has no click handling.
 */
@Composable
private fun ActiveFilterBadge(text: String) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = NeonPink.copy(alpha = 0.15f),
        contentColor = NeonPink,
        border = BorderStroke(0.5.dp, NeonPink)
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            fontSize = 11.sp
        )
    }
}
