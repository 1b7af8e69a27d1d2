/*
 * Defines the fixed visual pieces of the settings screen: button contents, dialog titles and
 * labels, the top app bar, and two support cards. Each piece is a composable lambda stored as a
 * value on an object, so it is created once and the same reference is handed out on every use.
 * None of them take parameters or read state, so all text, colors and sizes are fixed here, and
 * any action or changing value must come from the caller. Values typed with a RowScope receiver
 * fit Material3 button content slots, and ColumnScope ones fit column-shaped slots such as card
 * content.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Share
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.ElectricPurple
import com.example.ui.theme.NeonGreen
import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

// Composable lambdas shared by the settings screen, kept as singletons.
internal object SettingsScreenSlots {

    // Copy button content
    internal val copyButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ContentCopy, null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text("کپی", color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    // Share button content
    internal val shareButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Share, null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text("اشتراک‌گذاری", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Dismiss label of the export dialog. It uses plain TextSecondary at the default size with no
     * bold, which marks it as the secondary action.
     */
    internal val exportCloseLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "بستن",
            color = TextSecondary
        )
    }

    /**
     * This header pairs the CloudDownload icon with NeonPink. The reset header pairs CloudUpload
     * with ElectricBlue, so the two dialogs are told apart by icon and color.
     */
    internal val exportTitle: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription makes screen readers skip the icon, so the title text
            // carries the meaning. With two children, SpaceBetween puts the icon at the start edge
            // and the text at the end edge, and Row mirrors these edges in a right-to-left layout.
            Icon(
                imageVector = Icons.Default.CloudDownload,
                contentDescription = null,
                tint = NeonPink
            )
            // TextAlign.Right only aligns lines within this Text's own width. The Text does not
            // fill the row, so its position comes from SpaceBetween and not from this setting.
            Text(
                text = "پشتیبان‌گیری از اطلاعات",
                color = TextPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Right
            )
        }
    }

    /**
     * Confirm label of the reset dialog. It is white and bold, the same style as
     * clearConfirmLabel, which sets it apart from the grey cancel label beside it.
     */
    internal val importConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "بازنشانی و بازگردانی",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Same text and style as clearCancelLabel, and the same style as updateCancelLabel. They are
     * separate values, so changing one leaves the others as they are.
     */
    internal val importCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "انصراف",
            color = TextSecondary
        )
    }

    /**
     * Header of the reset dialog. It copies the exportTitle layout and differs only in its icon,
     * tint and text, so a layout change made to one header has to be made to the other by hand.
     */
    internal val importTitle: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // CloudUpload matches the icon of importButtonContent, which ties this dialog to the
            // button that opens it.
            Icon(
                imageVector = Icons.Default.CloudUpload,
                contentDescription = null,
                tint = ElectricBlue
            )
            // This text stays TextPrimary, unlike successTitle, so only the icon carries the
            // ElectricBlue accent.
            Text(
                text = "بازنشانی داده‌ها و نشان‌شده‌ها",
                color = TextPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Right
            )
        }
    }

    // Placeholder of the import text field
    internal val importPlaceholder: @Composable () -> Unit = {
        Text("متن پشتیبان را اینجا جای‌گذاری کنید...", color = TextSecondary, fontSize = 12.sp)
    }

    /**
     * Icon and label share ElectricBlue, so the paste control reads as one link-style action. Its
     * 6.dp gap is wider than the 4.dp used in the copy and share buttons.
     */
    internal val pasteButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.ContentPaste,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = ElectricBlue
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text("جای‌گذاری از کلیپ‌بورد (Paste)", color = ElectricBlue, fontSize = 12.sp)
    }

    /**
     * This is the dismiss label of a single-button dialog, so it uses the bold black confirm
     * style, not TextSecondary.
     */
    internal val successConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("متوجه شدم", color = Color.Black, fontWeight = FontWeight.Bold)
    }

    /**
     * The success header tints both icon and text NeonGreen, while the other headers keep the text
     * in TextPrimary.
     */
    internal val successTitle: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The check icon has no contentDescription, so screen readers announce only the title
            // text that follows.
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                tint = NeonGreen
            )
            // Only this header and the error titles color their text; the backup and reset headers
            // keep it neutral.
            Text(
                text = "عملیات موفقیت‌آمیز",
                color = NeonGreen,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Right
            )
        }
    }

    /**
     * Same text and style as updateErrorConfirmLabel and noUpdateConfirmLabel: bold black, the
     * single-button dismiss style also used by successConfirmLabel.
     */
    internal val backupErrorConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "تایید",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * A bare Text with no icon row and no fillMaxWidth, so TextAlign.Right has no visible effect
     * on a one-line title. Where it sits depends on the slot that hosts it. This differs from
     * updateErrorTitle, which fills the width.
     */
    internal val backupErrorTitle: @Composable () -> Unit = {
        Text(
            text = "خطا",
            color = NeonPink,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Right
        )
    }

    /**
     * This is the confirm label of the clear-all dialog. White bold text sets it apart from the
     * TextSecondary cancel label beside it.
     */
    internal val clearConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "بله، پاک شود",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Grey cancel label paired with clearConfirmLabel. Only its color separates it from the
     * confirm action, since both use the default size.
     */
    internal val clearCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "انصراف",
            color = TextSecondary
        )
    }

    /**
     * This title uses NeonPink, the same color as the error title, unlike the neutral TextPrimary
     * of the backup and reset headers.
     */
    internal val clearTitle: @Composable () -> Unit = {
        Text(
            text = "پاکسازی کامل اطلاعات؟",
            color = NeonPink,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Right
        )
    }

    /**
     * Body text of the clear-all dialog. A 20.sp line height on 13.sp text adds about 7.sp of
     * spacing per line, which keeps the long right-aligned paragraph readable when it wraps.
     */
    internal val clearWarningText: @Composable () -> Unit = {
        Text(
            text = "آیا مطمئن هستید که می‌خواهید تمام نشان‌شده‌ها، پیشرفت‌های تماشا و سوابق دانلود پاک شوند؟ این عمل غیرقابل بازگشت است مگر اینکه نسخه پشتیبان داشته باشید.",
            color = Color.White,
            fontSize = 13.sp,
            textAlign = TextAlign.Right,
            lineHeight = 20.sp
        )
    }

    /**
     * Confirm label of the update dialog, in the bold black style shared with the other
     * single-action confirm labels.
     */
    internal val updateDownloadLabel: @Composable RowScope.() -> Unit = {
        Text("دانلود و نصب", color = Color.Black, fontWeight = FontWeight.Bold)
    }

    /**
     * Grey cancel label of the update dialog, the same style as the reset and clear cancel labels.
     */
    internal val updateCancelLabel: @Composable RowScope.() -> Unit = {
        Text("انصراف", color = TextSecondary)
    }

    /**
     * Dismiss label used when no update is available. Its text and style match
     * updateErrorConfirmLabel and backupErrorConfirmLabel.
     */
    internal val noUpdateConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("تایید", color = Color.Black, fontWeight = FontWeight.Bold)
    }

    /**
     * fillMaxWidth lets TextAlign.Right push the title to the right edge of its slot. At 18.sp it
     * is larger than the 17.sp backup, reset and clear titles.
     */
    internal val updateTitle: @Composable () -> Unit = {
        Text("به‌روزرسانی برنامه", modifier = Modifier.fillMaxWidth(), color = ElectricBlue, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Right)
    }

    /**
     * Dismiss label of the update-check error dialog. Its text and style match
     * noUpdateConfirmLabel.
     */
    internal val updateErrorConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("تایید", color = Color.Black, fontWeight = FontWeight.Bold)
    }

    /**
     * Built like updateTitle, including width and size, but in NeonPink to match the other error
     * title.
     */
    internal val updateErrorTitle: @Composable () -> Unit = {
        Text("خطا در بررسی", modifier = Modifier.fillMaxWidth(), color = NeonPink, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Right)
    }

    // Top bar title
    internal val topBarTitle: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The centering comes from the Box's contentAlignment. TextAlign.Center only matters
            // if the title wraps onto more than one line.
            Text("تنظیمات و پشتیبانی", color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
    }

    /**
     * The opt-in marks TopAppBar as an experimental Material3 API and applies only to this value.
     * topBarTitle is read when the bar is composed, not when the object is built. Only the
     * container color is set, so the other bar colors keep their defaults.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    internal val topBar: @Composable () -> Unit = {
        TopAppBar(
            title = topBarTitle,
            colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkBackground)
        )
    }

    // About title row content
    internal val aboutButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            tint = ElectricBlue
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "درباره ما",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Notification title row content
    internal val notificationsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Notifications,
            contentDescription = null,
            tint = NeonPink
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "اطلاعیه‌ها",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Email support card content
    internal val emailCardContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Unlike the decorative icons elsewhere, this one has a contentDescription, so
            // accessibility services announce it.
            Icon(
                imageVector = Icons.Default.Email,
                contentDescription = "Email",
                modifier = Modifier.size(28.dp),
                tint = ElectricPurple
            )
            // Fixed 16.dp gap between the icon and the text column. Arrangement.Start packs both
            // together at the start edge.
            Spacer(modifier = Modifier.width(16.dp))
            // This column has no weight, so it takes only the width of its widest line, and any
            // leftover row space stays at the end.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Card heading at 14.sp, larger than the 11.sp contact line below it.
                Text(
                    text = "ارسال ایمیل به پشتیبانی",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // A 2.dp gap keeps the heading and the contact line visually grouped.
                Spacer(modifier = Modifier.height(2.dp))
                // The contact line is shown as plain text here. Any tap handling belongs to
                // whatever hosts this card content.
                Text(
                    text = "support@mediaapp.example",
                    color = TextSecondary,
                    fontSize = 11.sp
                )
            }
        }
    }

    // Telegram support card content
    internal val telegramCardContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the column all row width left after the spacer and icon. As a
            // result, the row's Arrangement.End has no free space to act on, and the text lands at
            // the end edge through horizontalAlignment.End.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                // TextAlign.Right also aligns wrapped lines of the heading to the right when it
                // needs more than one line.
                Text(
                    text = "عضویت در کانال تلگرام",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Right
                )
                // Same 2.dp gap as the email card, so the two cards line up.
                Spacer(modifier = Modifier.height(2.dp))
                // NeonPink ties the handle text to the icon tint below.
                Text(
                    text = "@mediaappchannel",
                    color = NeonPink,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Right
                )
            }
            // The order is mirrored from the email card: text first, then a 16.dp spacer, then the
            // icon at the end.
            Spacer(modifier = Modifier.width(16.dp))
            // The AutoMirrored Send icon flips its direction in a right-to-left layout, so its
            // arrow follows the layout.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Send,
                contentDescription = "Telegram",
                modifier = Modifier.size(28.dp),
                tint = NeonPink
            )
        }
    }

    /**
     * Both icon and text are tinted black and set at 11.sp, one step smaller than the 12.sp copy
     * and share buttons. CloudDownload matches the exportTitle icon.
     */
    internal val exportButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.CloudDownload, null, modifier = Modifier.size(16.dp), tint = Color.Black)
        Spacer(modifier = Modifier.width(4.dp))
        Text("خروجی گرفتن", color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Counterpart of exportButtonContent, drawn in white with the CloudUpload icon that
     * importTitle also uses.
     */
    internal val importButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.CloudUpload, null, modifier = Modifier.size(16.dp), tint = Color.White)
        Spacer(modifier = Modifier.width(4.dp))
        Text("بازنشانی داده‌ها", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    // Clear history button content
    internal val clearHistoryButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.DeleteOutline,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = NeonPink
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text("پاکسازی تاریخچه و داده‌های محلی", color = NeonPink, fontSize = 11.sp)
    }

    // Clear cache button content
    internal val clearCacheButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.CleaningServices,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = ElectricPurple
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text("پاکسازی حافظه پنهان (Cache)", color = ElectricPurple, fontSize = 11.sp)
    }

    // Backup button content
    internal val backupFileButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Backup,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = ElectricBlue
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text("پشتیبان‌گیری", color = ElectricBlue, fontSize = 11.sp)
    }

    // Restore button content
    internal val restoreFileButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Restore,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = NeonGreen
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text("بازیابی", color = NeonGreen, fontSize = 11.sp)
    }
}
