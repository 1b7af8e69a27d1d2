package com.example.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.example.ui.theme.DarkBackground
import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

/**
 * The full-width Box centres the title within the bar. TextAlign.Center alone would only centre
 * lines inside the Text's own width.
 */
val archiveTitle: @Composable () -> Unit = {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Text(text = "آرشیو من", color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}

/**
 * Uses DarkBackground as the container colour so the bar blends with the screen behind it.
 */
@OptIn(ExperimentalMaterial3Api::class)
val savedContentTopAppBar: @Composable () -> Unit = {
    TopAppBar(
        title = archiveTitle,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkBackground)
    )
}

/**
 * Alpha 0.6 keeps this icon dimmer than plain TextSecondary.
 */
val deleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = "Delete", tint = TextSecondary.copy(alpha = 0.6f))
}

val stopIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Stop, contentDescription = "Stop", tint = NeonPink)
}

val redDeleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = "Delete", tint = Color.Red.copy(alpha = 0.6f))
}
