/*
 * Builds one Material 3 dark color scheme from the palette and wraps composable content in
 * MaterialTheme with that scheme and the shared Typography. Pink is primary, blue secondary and
 * purple tertiary, with white or dark text chosen for contrast on each.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

private val DarkColorScheme = darkColorScheme(
    primary = NeonPink,
    onPrimary = TextPrimary,
    secondary = ElectricBlue,
    onSecondary = DarkBackground,
    tertiary = ElectricPurple,
    onTertiary = TextPrimary,
    background = DarkBackground,
    onBackground = TextPrimary,
    surface = DarkSurface,
    onSurface = TextPrimary,
    surfaceVariant = DarkSurface,
    onSurfaceVariant = TextSecondary
)

/**
 * Points at the same scheme object as the dark one, so no separate light palette exists.
 */
private val LightColorScheme = DarkColorScheme

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = Typography,
        content = content
    )
}
