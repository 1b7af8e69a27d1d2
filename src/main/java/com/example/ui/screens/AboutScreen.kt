/*
 * Shows the about page from AboutViewModel's state: a spinner while loading, an error whose retry
 * calls loadAboutInfo again, or a scrolling column of the app's text and contact rows. Each
 * contact field that is present becomes a row that opens through openLink: plain links use the
 * view action, email uses sendto on a mailto: address, and phone uses dial on a tel: address. In
 * this screen, loadAboutInfo is called only from retry, so the first load comes from the view
 * model.
 */
package com.example.ui.screens

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import com.example.ui.components.ErrorState
import com.example.ui.components.openLink
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.DarkSurface
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import com.example.ui.viewmodel.AboutUiState
import com.example.ui.viewmodel.AboutViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(viewModel: AboutViewModel, onBack: () -> Unit, modifier: Modifier = Modifier) {
    // collectAsState starts from the StateFlow's current value and recomposes on each new state.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The caller's modifier goes on the Scaffold, and the content area gets its padding from the
    // Scaffold so it clears the top bar.
    Scaffold(
        modifier = modifier,
        containerColor = DarkBackground,
        topBar = {
            TopAppBar(
                title = { Text("درباره ما", color = TextPrimary, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت", tint = NeonPink)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkBackground)
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // The state is copied into a local val because uiState is a delegated property, and
            // smart casts to Error and Success need a stable value.
            when (val state = uiState) {
                AboutUiState.Loading -> CircularProgressIndicator(color = NeonPink)
                is AboutUiState.Error -> ErrorState(state.message, onRetry = { viewModel.loadAboutInfo() })
                is AboutUiState.Success -> {
                    val about = state.aboutInfo
                    Column(
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The heading falls back from title to app_name and then to an empty
                        // string.
                        Text(about.title ?: about.app_name ?: "", color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        Text(about.description ?: "", color = TextPrimary, fontSize = 14.sp, lineHeight = 22.sp)
                        // When app_version is null, the version part is dropped and only the name
                        // and a trailing space remain; when both are null, the line is a single
                        // space.
                        Text("${about.app_name ?: ""} ${about.app_version?.let { "نسخه $it" } ?: ""}", color = TextSecondary, fontSize = 13.sp)
                        // Each contact row appears only when its field is non-null, so the column
                        // lists just the channels the server sent.
                        about.telegram?.let { ContactRow("تلگرام", it) { context.openLink(it) } }
                        about.instagram?.let { ContactRow("اینستاگرام", it) { context.openLink(it) } }
                        about.website?.let { ContactRow("وب‌سایت", it) { context.openLink(it) } }
                        // ACTION_SENDTO with a mailto: URI limits the choice to apps that send
                        // email, with the address filled in.
                        about.email?.let { ContactRow("ایمیل", it) { context.openLink("mailto:$it", Intent.ACTION_SENDTO) } }
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        about.phone?.let { ContactRow("تلفن", it) { context.openLink("tel:$it", Intent.ACTION_DIAL) } }
                    }
                }
            }
        }
    }
}

@Composable
private fun ContactRow(label: String, value: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DarkSurface, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(12.dp)
    ) {
        Text(label, color = TextSecondary, fontSize = 11.sp)
        Text(value, color = ElectricBlue, fontSize = 14.sp)
    }
}
