package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextPrimary

val notificationsTitle: @Composable () -> Unit = { Text("اطلاعیه‌ها", color = TextPrimary, fontWeight = FontWeight.Bold) }

/**
 * The AutoMirrored arrow flips under a right-to-left layout direction, so it points the
 * reading-back way in either direction.
 */
val notificationsBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت", tint = NeonPink)
}
