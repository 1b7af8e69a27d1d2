/*
 * Shows the home feed driven by HomeViewModel's uiState: a spinner while loading, an error view
 * whose retry asks the view model to load again, or, on success, one vertical list. The list holds
 * an optional top ad, then a bold title and a horizontal row of MovieGridCard tiles for each
 * non-empty category, with a second ad slot after the second shown section. Tapping a tile passes
 * its id up through onNavigateToDetail.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.AdBanner
import com.example.ui.components.ErrorState
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextPrimary
import com.example.ui.viewmodel.HomeUiState
import com.example.ui.viewmodel.HomeViewModel
import com.example.util.AdHelper

@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onNavigateToDetail: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each new value from the view model's flow recomposes the screen, so the when below always
    // matches the latest state.
    val uiState by viewModel.uiState.collectAsState()
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The state is bound to a local val because a delegated property cannot be smart-cast; the
        // binding makes state.message and state.data readable in the branches.
        when (val state = uiState) {
            HomeUiState.Loading -> CircularProgressIndicator(color = NeonPink)
            is HomeUiState.Error -> ErrorState(message = state.message, onRetry = { viewModel.loadHomeData() })
            is HomeUiState.Success -> {
                val data = state.data
                val ads = AdHelper()
                // Drops pairs whose list is null or empty, so an empty category shows neither
                // title nor row; with newSerie null, four sections remain, and the indexes below
                // count only the kept ones.
                val sections = listOf(
                    "جدیدترین فیلم‌ها" to data.newMovie,
                    "جدیدترین سریال‌ها" to data.newSerie,
                    "سریال‌های به‌روز شده" to data.updatedSerie,
                    "نوستالژی" to data.nostalgy,
                    "ایرانی" to data.iran
                ).filter { !it.second.isNullOrEmpty() }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    ads.getAdsForSlot(data._platform_ads, AdHelper.SLOT_HOME_TOP)?.let { ad ->
                        item { AdBanner(ad, Modifier.padding(horizontal = 12.dp)) }
                    }
                    // Each section adds two list items, the title and its row; with fewer than two
                    // kept sections the between-items ad slot is never reached.
                    sections.forEachIndexed { index, (title, items) ->
                        item {
                            Text(
                                text = title,
                                modifier = Modifier.padding(horizontal = 12.dp),
                                color = TextPrimary,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        item {
                            LazyRow(
                                contentPadding = PaddingValues(horizontal = 12.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // orEmpty only satisfies the nullable type, since null lists were
                                // filtered out; ids must be unique within one row, as a lazy row
                                // rejects duplicate keys.
                                items(items.orEmpty(), key = { it.id }) { movie ->
                                    MovieGridCard(movie = movie, onClick = onNavigateToDetail, modifier = Modifier.width(120.dp))
                                }
                            }
                        }
                        // The between-rows ad follows the first two sections.
                        if (index == 1) {
                            ads.getAdsForSlot(data._platform_ads, AdHelper.SLOT_BETWEEN_ITEMS)?.let { ad ->
                                item { AdBanner(ad, Modifier.padding(horizontal = 12.dp)) }
                            }
                        }
                    }
                }
            }
        }
    }
}
