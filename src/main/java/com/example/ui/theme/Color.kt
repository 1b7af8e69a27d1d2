/*
 * Defines the app's fixed palette as Compose colors, which the theme maps into Material color
 * roles; a few extra accents are also exported.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val NeonPink = Color(0xFFFF1B7B)
val ElectricBlue = Color(0xFF00E5FF)
val ElectricPurple = Color(0xFF9D4EDD)

val DarkBackground = Color(0xFF0C091A)
val DarkSurface = Color(0xFF151226)
val TextPrimary = Color(0xFFFFFFFF)
val TextSecondary = Color(0xFFB0B0C5)

val GoldIMDb = Color(0xFFFFC107)
val GlowPink = Color(0xFFFF4081)
val NeonGreen = Color(0xFF00E676)
