/*
 * Describes the detail screen as loading, an error message, or success carrying the item, its
 * parsed download data and its ads. The ads list defaults to empty when none are supplied.
 */
package com.example.ui.viewmodel

import com.example.data.model.AdItem
import com.example.data.model.DetailItem
import com.example.data.model.MovieOrSeriesDownloadData

sealed interface DetailUiState {
    object Loading : DetailUiState
    data class Success(
        val detailItem: DetailItem,
        val parsedDownloadData: MovieOrSeriesDownloadData,
        val ads: List<AdItem> = emptyList()
    ) : DetailUiState
    data class Error(val message: String) : DetailUiState
}
