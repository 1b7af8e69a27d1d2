/*
 * Shows the user's notifications from a view model's state flow, inside a Scaffold whose top bar
 * has a title and a back button that calls onBack. The body switches on the current state: a
 * spinner while loading, an error view whose retry calls loadNotifications, an empty-state message
 * for an empty success list, and otherwise a scrolling list of cards. A card tap can reach the
 * view model (markAsRead) and the context's openLink extension, independently of each other.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.EmptyState
import com.example.ui.components.ErrorState
import com.example.ui.components.openLink
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.DarkSurface

import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import com.example.ui.viewmodel.NotificationsUiState
import com.example.ui.viewmodel.NotificationsViewModel

/**
 * Kept as a top-level lambda so it can be passed straight into TopAppBar's title slot.
 */
val notificationsTitle: @Composable () -> Unit = { Text("اطلاعیه‌ها", color = TextPrimary, fontWeight = FontWeight.Bold) }

/**
 * The AutoMirrored arrow flips direction in right-to-left layouts, so it points the right way for
 * right-to-left text.
 */
val notificationsBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت", tint = NeonPink)
}

/** The server's notifications; a tap marks one read and opens its link. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(viewModel: NotificationsViewModel, onBack: () -> Unit, modifier: Modifier = Modifier) {
    // collectAsState subscribes to the flow and triggers recomposition on every new state; the
    // delegate always yields the latest value.
    val uiState by viewModel.uiState.collectAsState()
    // Read here during composition because the clickable lambda below runs outside composition,
    // where LocalContext cannot be read.
    val context = LocalContext.current
    Scaffold(
        modifier = modifier,
        containerColor = DarkBackground,
        topBar = {
            TopAppBar(
                title = notificationsTitle,
                navigationIcon = { IconButton(onClick = onBack) { notificationsBackIcon() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkBackground)
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // Binding the delegated property to a local val is what allows the smart casts to
            // Error and Success below; a delegated property cannot be smart-cast.
            when (val state = uiState) {
                // Loading is matched by equality, not by type.
                NotificationsUiState.Loading -> CircularProgressIndicator(color = NeonPink)
                is NotificationsUiState.Error -> ErrorState(state.message, onRetry = { viewModel.loadNotifications() })
                is NotificationsUiState.Success -> if (state.notifications.isEmpty()) {
                    // An empty list still counts as success, so this message is chosen here rather
                    // than rendering a blank LazyColumn.
                    EmptyState("اطلاعیه‌ای وجود ندارد.")
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // No key is given, so items are tracked by position.
                        items(state.notifications) { notification ->
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(DarkSurface, RoundedCornerShape(10.dp))
                                    .clickable {
                                        // Each step is skipped independently: a null id still
                                        // opens the link, and a null linkUrl still marks the item
                                        // read.
                                        notification.id?.let { viewModel.markAsRead(it) }
                                        notification.linkUrl?.let { context.openLink(it) }
                                    }
                                    .padding(12.dp)
                            ) {
                                // Null fields render as empty text, so every card keeps its three
                                // lines.
                                Text(notification.title ?: "", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Text(notification.message ?: "", color = TextSecondary, fontSize = 13.sp)
                                // createdAt is shown exactly as received, with no date formatting.
                                Text(notification.createdAt ?: "", color = TextSecondary, fontSize = 10.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}
