/*
 * Represents one Media3 track with its group and track indices, label, language and selection
 * flag.
 */
package com.example.ui.screens

import androidx.media3.common.Tracks

data class PlayerTrackOption(
    val groupIndex: Int,
    val group: Tracks.Group,
    val trackIndex: Int,
    val label: String,
    val language: String?,
    val isSelected: Boolean
)
