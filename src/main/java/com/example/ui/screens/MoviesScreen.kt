/*
 * Shows a paged three-column movie grid driven by the view model's uiState, with a strip of
 * active-filter badges above it and a bottom sheet for editing filters. Every state change
 * collected from uiState recomposes the screen, which picks one of skeleton, empty, error or grid
 * from the movies list, isLoading and errorMessage. Filter edits go from the sheet to
 * applyFilters, the clear button goes to clearFilters, and the retry button goes to refresh. The
 * next page is requested only when the grid's footer item is composed.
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.example.ui.viewmodel.MoviesViewModel

/**
 * Taps on a card hand the string the card reports to onNavigateToDetail, and navigation itself is
 * left to the caller.
 */
@Composable
fun MoviesScreen(
    viewModel: MoviesViewModel,
    onNavigateToDetail: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Reading uiState through collectAsState means each emitted state triggers recomposition of
    // everything below that reads it.
    val uiState by viewModel.uiState.collectAsState()
    // The sheet's visibility is screen-local state kept with remember, so it is not part of
    // uiState and the view model never sees it.
    var isFilterSheetOpen by remember { mutableStateOf(false) }

    Scaffold(
        modifier = modifier,
        topBar = {
            Text(
                text = "فیلم‌ها",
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
                Icon(imageVector = Icons.Default.Tune, contentDescription = "فیلترها")
            }
        },
        containerColor = DarkBackground
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Render active filters row if filters are set
            if (uiState.filterState.hasActiveFilters()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "فیلترها:",
                        color = TextPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The weight gives the badge row all width left after the label and the clear
                    // button, so long badge lists scroll inside the LazyRow while the clear button
                    // stays visible.
                    Box(modifier = Modifier.weight(1f)) {
                        LazyRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Each badge is added only when its field is both non-null and
                            // non-empty, so a blank value from the sheet produces no badge.
                            uiState.filterState.genreName?.let { name ->
                                if (name.isNotEmpty()) {
                                    item {
                                        ActiveFilterBadge(name)
                                    }
                                }
                            }
                            uiState.filterState.countryName?.let { name ->
                                if (name.isNotEmpty()) {
                                    item {
                                        ActiveFilterBadge(name)
                                    }
                                }
                            }
                            // Only the exact value "dub" gets the first label, and any other
                            // non-empty value falls into the second.
                            uiState.filterState.dub?.let { d ->
                                if (d.isNotEmpty()) {
                                    item {
                                        ActiveFilterBadge(if (d == "dub") "دوبله" else "زیرنویس")
                                    }
                                }
                            }
                            // The score string is inserted as-is after a plus sign, so "7" becomes
                            // a badge ending in "+7".
                            uiState.filterState.imdb?.let { score ->
                                if (score.isNotEmpty()) {
                                    item {
                                        ActiveFilterBadge("امتیاز +$score")
                                    }
                                }
                            }
                            val yFrom = uiState.filterState.yearFrom
                            val yTo = uiState.filterState.yearTo
                            // One badge covers the year range when either bound is set, and a
                            // missing bound is printed as an empty string, leaving one side of the
                            // range blank.
                            if (!yFrom.isNullOrEmpty() || !yTo.isNullOrEmpty()) {
                                item {
                                    ActiveFilterBadge("سال ${yFrom ?: ""} تا ${yTo ?: ""}")
                                }
                            }
                            uiState.filterState.sortBy?.let { s ->
                                if (s.isNotEmpty()) {
                                    item {
                                        // The three known sort keys map to fixed labels, and an
                                        // unknown key is shown raw rather than hidden.
                                        val sName = when (s) {
                                            "new" -> "جدیدترین"
                                            "old" -> "قدیمی\u200cترین"
                                            "imdb" -> "امتیاز"
                                            else -> s
                                        }
                                        ActiveFilterBadge(sName)
                                    }
                                }
                            }
                        }
                    }
                    // Clearing only calls the view model, and the strip disappears once the new
                    // uiState reports no active filters.
                    TextButton(
                        onClick = { viewModel.clearFilters() },
                        colors = ButtonDefaults.textButtonColors(contentColor = NeonPink),
                        contentPadding = PaddingValues(horizontal = 8.dp)
                    ) {
                        Text("پاک کردن", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // The weight makes this box take the height left under the optional filter strip, so
            // the grid never pushes the strip off screen.
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                // The branch order matters: a non-empty list always reaches the grid, even while
                // loading or with an error set. For example, isLoading true with an empty list
                // gives the skeleton. An empty list that is not loading gives the empty state when
                // errorMessage is null and the error view otherwise.
                if (uiState.isLoading && uiState.movies.isEmpty()) {
                    // Skeleton placeholder while the first page loads
                    SkeletonMovieGrid(count = 9)
                } else if (uiState.movies.isEmpty() && !uiState.isLoading && uiState.errorMessage == null) {
                    // Empty State
                    EmptyState(
                        message = "فیلمی با این مشخصات یافت نشد.",
                        modifier = Modifier.align(Alignment.Center)
                    )
                } else if (uiState.errorMessage != null && uiState.movies.isEmpty()) {
                    // Error
                    val errMessage = uiState.errorMessage ?: "خطایی در بارگیری فیلم\u200cها رخ داد."
                    // Retry calls refresh on the view model, and this branch is only reached with
                    // no movies to show.
                    ErrorState(
                        message = errMessage,
                        onRetry = { viewModel.refresh() },
                        modifier = Modifier.align(Alignment.Center)
                    )
                } else {
                    // 3-column grid
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Capturing the list once keeps the count and the key lambda reading the
                        // same snapshot of movies.
                        val moviesList = uiState.movies
                        // Items are keyed by movie id so scroll position and item state follow
                        // each movie when pages are appended. Compose requires these keys to be
                        // unique within the grid.
                        items(
                            count = moviesList.size,
                            key = { index -> moviesList[index].id }
                        ) { index ->
                            val movie = moviesList[index]
                            // The card reports a string on click, and it is forwarded unchanged to
                            // the navigation callback.
                            MovieGridCard(
                                movie = movie,
                                onClick = { slug ->
                                    onNavigateToDetail(slug)
                                }
                            )
                        }

                        // The footer exists only while more pages remain, so once isEndReached is
                        // true no further page loads are triggered from here.
                        if (!uiState.isEndReached) {
                            // The span of maxLineSpan, here 3, makes the spinner footer occupy a
                            // whole row instead of one cell.
                            item(span = { GridItemSpan(maxLineSpan) }) {
                                Box(
                                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator(
                                        color = NeonPink,
                                        strokeWidth = 2.dp
                                    )
                                    // Pagination trigger
                                    LaunchedEffect(Unit) {
                                        // With the constant Unit key, this effect runs once each
                                        // time the footer enters composition, which in a lazy grid
                                        // happens as the user scrolls near the end. It does not
                                        // run again on every recomposition.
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

    // Filter Bottom Sheet
    if (isFilterSheetOpen) {
        // The sheet is placed after the Scaffold and opens with the current filters plus the genre
        // and country lists from uiState. onApply does not reset the open flag; only onDismiss
        // closes the sheet here.
        FilterBottomSheet(
            initialState = uiState.filterState,
            genres = uiState.genres,
            countries = uiState.countries,
            onDismiss = { isFilterSheetOpen = false },
            onApply = { newFilters ->
                viewModel.applyFilters(newFilters)
            }
        )
    }
}

/**
 * Draws a small pill for one active filter, using the accent colour at 15 percent alpha as fill
 * with a thin accent border.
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
