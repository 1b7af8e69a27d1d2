/*
 * Binds the search field and the results area to SearchViewModel's uiState: each keystroke goes to
 * onQueryChanged, and the area below shows a prompt, a spinner, an error, an empty notice or a
 * three-column grid, chosen from the query, results, loading flag and error. Paging is driven by
 * the grid itself: a footer item, present while the end is not reached, asks the view model for
 * the next page as soon as it is composed.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.ui.components.EmptyState
import com.example.ui.components.ErrorState
import com.example.ui.theme.DarkSurface
import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import com.example.ui.viewmodel.SearchViewModel

@Composable
fun SearchScreen(
    viewModel: SearchViewModel,
    onNavigateToDetail: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val uiState by viewModel.uiState.collectAsState()
    Column(modifier = modifier.fillMaxSize()) {
        // The field shows uiState.query rather than local state, so the text on screen is whatever
        // the view model stores after onQueryChanged.
        OutlinedTextField(
            value = uiState.query,
            onValueChange = { viewModel.onQueryChanged(it) },
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            placeholder = { Text("نام فیلم یا سریال...", color = TextSecondary) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = NeonPink) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = TextPrimary,
                unfocusedTextColor = TextPrimary,
                focusedContainerColor = DarkSurface,
                unfocusedContainerColor = DarkSurface,
                focusedBorderColor = NeonPink,
                unfocusedBorderColor = Color(0x40FFFFFF)
            )
        )
        // weight(1f) gives this box all height left below the field, so each state is centred in
        // that space.
        Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            // Branch order sets priority: a blank query shows the prompt even if results remain,
            // and the spinner, error and no-results views appear only while results are empty;
            // once any result exists, the grid stays up through later loads or errors.
            if (uiState.query.isBlank()) {
                EmptyState(message = "نام فیلم یا سریال مورد نظر را جستجو کنید.")
            } else if (uiState.results.isEmpty() && uiState.isLoading) {
                CircularProgressIndicator(color = NeonPink)
            } else if (uiState.results.isEmpty() && uiState.error != null) {
                // Retry calls loadNextPage rather than resubmitting the query.
                ErrorState(message = uiState.error ?: "", onRetry = { viewModel.loadNextPage() })
            } else if (uiState.results.isEmpty()) {
                EmptyState(message = "نتیجه‌ای یافت نشد.")
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Items are keyed by id, so the same id twice in results would make the grid
                    // reject them.
                    items(uiState.results, key = { it.id }) { movie ->
                        MovieGridCard(movie = movie, onClick = onNavigateToDetail)
                    }
                    if (!uiState.isEndReached) {
                        // Spans all three columns so the spinner sits centred on its own line
                        // below the last row.
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(color = NeonPink, strokeWidth = 2.dp)
                                // Runs when the footer is composed, which in a lazy grid means it
                                // has scrolled into view; after a page arrives the footer moves
                                // down and leaves composition, and it triggers the next load when
                                // it comes back.
                                LaunchedEffect(Unit) { viewModel.loadNextPage() }
                            }
                        }
                    }
                }
            }
        }
    }
}
