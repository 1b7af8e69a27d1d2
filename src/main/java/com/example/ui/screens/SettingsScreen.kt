/*
 * Builds the settings page from two view model flows, a few local flags and two document
 * launchers. Buttons either call SettingsViewModel, whose updateState and backupState then pick a
 * dialog drawn after the Scaffold, flip a local flag that opens the import sheet or the clear
 * confirmation, or start the system file pickers, whose chosen URIs go to createBackupReport or
 * restoreBackupReport with the BackupRestoreManager. Dialogs driven by view model state close by
 * calling its reset methods, while the import sheet and clear confirmation close by clearing their
 * local flags. Labels, titles and the top bar come from SettingsScreenSlots under the alias Slots.
 */
package com.example.ui.screens

import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.openLink
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.DarkSurface
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.ElectricPurple
import com.example.ui.theme.NeonGreen
import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import com.example.ui.viewmodel.BackupUiState
import com.example.ui.viewmodel.SettingsViewModel
import com.example.ui.viewmodel.UpdateUiState
import com.example.util.BackupRestoreManager
import kotlinx.coroutines.launch
import com.example.ui.screens.SettingsScreenSlots as Slots

/**
 * Update check, JSON backup export and import, clearing data and cache, encrypted file backup and
 * restore, support cards and the ways to Notifications and About.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    backupManager: BackupRestoreManager,
    onOpenNotifications: () -> Unit,
    onOpenAbout: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Both flows drive the dialogs after the Scaffold: a view model call changes a state, the
    // matching dialog appears, and closing it calls a reset so the state returns to one that shows
    // nothing.
    val updateState by viewModel.updateState.collectAsState()
    val backupState by viewModel.backupState.collectAsState()
    val context = LocalContext.current
    // Used by the export dialog's copy button and the import sheet's paste button.
    val clipboard = LocalClipboardManager.current
    // Tied to this composition, so a file backup or restore launched here is cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // Local only: these flags open the import sheet and the clear-data confirmation, and
    // importText holds what the sheet's field shows.
    var showImport by remember { mutableStateOf(false) }
    var importText by remember { mutableStateOf("") }
    var confirmClear by remember { mutableStateOf(false) }

    // A null uri means the user left the picker without choosing, and then nothing runs; a chosen
    // uri goes with the manager and context to createBackupReport in the screen's scope.
    val createFile = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        uri?.let { scope.launch { createBackupReport(backupManager, it, context) } }
    }
    // Same rule for opening: only a chosen document reaches restoreBackupReport.
    val openFile = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { scope.launch { restoreBackupReport(backupManager, it, context) } }
    }
    // Shared by every outlined button so they sit on the surface colour rather than a transparent
    // fill.
    val darkButton = ButtonDefaults.outlinedButtonColors(containerColor = DarkSurface)

    Scaffold(modifier = modifier, topBar = Slots.topBar, containerColor = DarkBackground) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Equal weights split the row into two buttons of the same width.
                OutlinedButton(onClick = onOpenNotifications, modifier = Modifier.weight(1f), colors = darkButton, content = Slots.notificationsButtonContent)
                OutlinedButton(onClick = onOpenAbout, modifier = Modifier.weight(1f), colors = darkButton, content = Slots.aboutButtonContent)
            }

            Text("به‌روزرسانی", color = TextSecondary, fontSize = 12.sp)
            Button(
                onClick = { viewModel.checkForUpdates() },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = ElectricBlue, contentColor = DarkBackground)
            ) {
                // While the check runs the label becomes a spinner; the result arrives through
                // updateState and opens one of the dialogs below.
                if (updateState == UpdateUiState.Checking) CircularProgressIndicator(color = DarkBackground, strokeWidth = 2.dp)
                else Text("بررسی نسخه جدید")
            }

            Text("پشتیبان‌گیری و داده‌ها", color = TextSecondary, fontSize = 12.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Export writes no file here; it asks the view model, and the JSON returns in
                // BackupUiState.ExportSuccess for the export dialog.
                Button(
                    onClick = { viewModel.exportBackupData() },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = NeonGreen),
                    content = Slots.exportButtonContent
                )
                // The text is cleared before the sheet opens, so each import starts with an empty
                // field.
                Button(
                    onClick = { importText = ""; showImport = true },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = ElectricPurple),
                    content = Slots.importButtonContent
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The name is only a suggestion in the system picker, which the user may change.
                OutlinedButton(onClick = { createFile.launch("backup.smb") }, modifier = Modifier.weight(1f), colors = darkButton, content = Slots.backupFileButtonContent)
                OutlinedButton(onClick = { openFile.launch(arrayOf("*/*")) }, modifier = Modifier.weight(1f), colors = darkButton, content = Slots.restoreFileButtonContent)
            }
            // Only raises the confirmation flag; the data is cleared by the dialog's confirm
            // button.
            OutlinedButton(onClick = { confirmClear = true }, modifier = Modifier.fillMaxWidth(), colors = darkButton, content = Slots.clearHistoryButtonContent)
            // deleteRecursively removes the cache directory and its contents right in the click
            // handler, on the main thread.
            OutlinedButton(
                onClick = {
                    context.cacheDir.deleteRecursively()
                    Toast.makeText(context, "حافظه پنهان پاکسازی شد.", Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.fillMaxWidth(),
                colors = darkButton,
                content = Slots.clearCacheButtonContent
            )

            Text("پشتیبانی", color = TextSecondary, fontSize = 12.sp)
            // The mail link is opened with ACTION_SENDTO, while the card below uses openLink's
            // default action.
            Card(
                onClick = { context.openLink("mailto:support@mediaapp.example", Intent.ACTION_SENDTO) },
                colors = CardDefaults.cardColors(containerColor = DarkSurface),
                content = Slots.emailCardContent
            )
            Card(
                onClick = { context.openLink("https://t.me/mediaappchannel") },
                colors = CardDefaults.cardColors(containerColor = DarkSurface),
                content = Slots.telegramCardContent
            )
        }
    }

    // Bound to a val for smart-casting; Checking and any other state fall to else and show no
    // dialog. The update text prefers message, then description, then a line built from the
    // version, and the download button opens a link only when downloads.android is present,
    // resetting the state either way.
    when (val state = updateState) {
        is UpdateUiState.UpdateAvailable -> AlertDialog(
            onDismissRequest = { viewModel.resetUpdateState() },
            title = Slots.updateTitle,
            text = { Text(state.appInfo.message ?: state.appInfo.description ?: "نسخه ${state.appInfo.version} منتشر شده است.", color = TextPrimary) },
            confirmButton = {
                Button(
                    onClick = {
                        state.appInfo.downloads?.android?.let { context.openLink(it) }
                        viewModel.resetUpdateState()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = ElectricBlue),
                    content = Slots.updateDownloadLabel
                )
            },
            dismissButton = { TextButton(onClick = { viewModel.resetUpdateState() }, content = Slots.updateCancelLabel) },
            containerColor = DarkSurface
        )
        is UpdateUiState.NoUpdate ->
            MessageDialog(Slots.updateTitle, state.message, ElectricBlue, Slots.noUpdateConfirmLabel) { viewModel.resetUpdateState() }
        is UpdateUiState.Error ->
            MessageDialog(Slots.updateErrorTitle, state.message, NeonPink, Slots.updateErrorConfirmLabel) { viewModel.resetUpdateState() }
        else -> {}
    }

    // Copy and share leave the export dialog open; only the close button or an outside tap resets
    // the state.
    when (val state = backupState) {
        is BackupUiState.ExportSuccess -> AlertDialog(
            onDismissRequest = { viewModel.resetBackupState() },
            title = Slots.exportTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(state.message, color = TextSecondary, fontSize = 12.sp)
                    // The JSON box is capped at 240.dp with its own scroll, so a long backup does
                    // not push the buttons out of the dialog.
                    Text(state.json, color = TextPrimary, fontSize = 10.sp, modifier = Modifier.heightIn(max = 240.dp).verticalScroll(rememberScrollState()))
                }
            },
            confirmButton = {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Button(
                        onClick = { clipboard.setText(AnnotatedString(state.json)) },
                        colors = ButtonDefaults.buttonColors(containerColor = NeonGreen),
                        content = Slots.copyButtonContent
                    )
                    // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the context is not
                    // an Activity.
                    Button(
                        onClick = {
                            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, state.json)
                            context.startActivity(Intent.createChooser(send, "اشتراک‌گذاری با...").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = ElectricPurple),
                        content = Slots.shareButtonContent
                    )
                }
            },
            dismissButton = { TextButton(onClick = { viewModel.resetBackupState() }, content = Slots.exportCloseLabel) },
            containerColor = DarkSurface
        )
        is BackupUiState.ImportSuccess ->
            MessageDialog(Slots.successTitle, state.message, NeonGreen, Slots.successConfirmLabel) { viewModel.resetBackupState() }
        is BackupUiState.Error ->
            MessageDialog(Slots.backupErrorTitle, state.message, NeonGreen, Slots.backupErrorConfirmLabel) { viewModel.resetBackupState() }
        BackupUiState.Idle -> {}
    }

    if (showImport) {
        // A modal sheet rather than an AlertDialog: it holds the text field and takes the keyboard
        // below it.
        ModalBottomSheet(
            onDismissRequest = { showImport = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = DarkSurface
        ) {
            // The sheet opens fully expanded, as skipPartiallyExpanded is set, so the title, field
            // and buttons show at once.
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Slots.importTitle()
                OutlinedTextField(
                    value = importText,
                    onValueChange = { importText = it },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp, max = 240.dp),
                    placeholder = Slots.importPlaceholder
                )
                // Paste replaces the field's text with the clipboard's; an empty clipboard leaves
                // the text as it was.
                TextButton(onClick = { importText = clipboard.getText()?.text ?: importText }, content = Slots.pasteButtonContent)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The sheet closes before the text goes to the view model unchecked, even when
                    // empty; the outcome comes back as ImportSuccess or Error in backupState.
                    Button(
                        onClick = {
                            showImport = false
                            viewModel.importBackupData(importText)
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = ElectricBlue),
                        content = Slots.importConfirmLabel
                    )
                    // Cancel only hides the sheet; the text is cleared on the next open.
                    TextButton(onClick = { showImport = false }, content = Slots.importCancelLabel)
                }
            }
        }
    }

    // Confirm drops the flag before calling clearUserData; dismissing in any other way only drops
    // the flag.
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            title = Slots.clearTitle,
            text = Slots.clearWarningText,
            confirmButton = {
                Button(
                    onClick = {
                        confirmClear = false
                        viewModel.clearUserData()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = NeonPink),
                    content = Slots.clearConfirmLabel
                )
            },
            dismissButton = { TextButton(onClick = { confirmClear = false }, content = Slots.clearCancelLabel) },
            containerColor = DarkSurface
        )
    }
}

/** A dialog with a title, a message and one button that closes it. */
@Composable
private fun MessageDialog(
    title: @Composable () -> Unit,
    message: String,
    buttonColor: Color,
    button: @Composable RowScope.() -> Unit,
    onClose: () -> Unit
) {
    // The outside-tap dismiss and the single button both call onClose; callers pass a reset, so
    // the dialog disappears only once the view model state changes.
    AlertDialog(
        onDismissRequest = onClose,
        title = title,
        text = { Text(message, color = TextPrimary) },
        confirmButton = {
            Button(onClick = onClose, colors = ButtonDefaults.buttonColors(containerColor = buttonColor), content = button)
        },
        containerColor = DarkSurface
    )
}
