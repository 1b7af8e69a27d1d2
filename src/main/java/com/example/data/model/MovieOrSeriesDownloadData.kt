package com.example.data.model

// Holds either the download links of a movie or the seasons of a series
data class MovieOrSeriesDownloadData(
    val isSeries: Boolean,
    val movieLinks: List<DownloadLinkItem>? = null,
    val seriesSeasons: List<SeasonItem>? = null
)
