/*
 * Shows a modal bottom sheet where the user edits search filters (dub, sort order, genre, minimum
 * IMDb score, country, year range) and returns them as a FilterState. FilterBottomSheet copies the
 * incoming state into local Compose state, and every chip and field writes only to that copy. The
 * caller sees nothing until the apply button builds a new FilterState and calls onApply, then
 * onDismiss. FilterSection, QuickPresetChip and FilterChipCustom are the stateless pieces it is
 * built from: a titled column, an icon chip for presets, and a plain selectable chip.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.FilterAlt
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.CountryItem
import com.example.data.model.GenreItem
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.DarkSurface
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.ElectricPurple
import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import com.example.ui.viewmodel.FilterState

/**
 * Edits a draft copy of initialState, with genres and countries supplying the choices; onApply
 * receives the finished FilterState and onDismiss closes the sheet. Swiping the sheet away or
 * tapping outside calls only onDismiss, so any draft changes are dropped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FilterBottomSheet(
    initialState: FilterState,
    genres: List<GenreItem>,
    countries: List<CountryItem>,
    onDismiss: () -> Unit,
    onApply: (FilterState) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each draft field is seeded once from initialState; remember has no key, so if the caller
    // passes a different initialState while the sheet stays composed, the draft keeps its old
    // values. A null in any of these fields means that filter is off.
    var selectedGenreId by remember { mutableStateOf(initialState.genreId) }
    var selectedGenreName by remember { mutableStateOf(initialState.genreName) }
    var selectedCountryId by remember { mutableStateOf(initialState.countryId) }
    var selectedCountryName by remember { mutableStateOf(initialState.countryName) }
    var selectedDub by remember { mutableStateOf(initialState.dub) }
    var selectedImdb by remember { mutableStateOf(initialState.imdb) }
    var selectedSortBy by remember { mutableStateOf(initialState.sortBy) }
    // Year bounds are held as raw text rather than numbers and reach FilterState unchanged.
    var yearFrom by remember { mutableStateOf(initialState.yearFrom) }
    var yearTo by remember { mutableStateOf(initialState.yearTo) }

    // Each option pairs a visible label with the value stored in selectedDub, and the null entry
    // is the no-filter choice. A chip counts as selected when its value equals the current one, so
    // null matches only the first option.
    val dubOptions = listOf(
        "همه گزینه‌ها" to null,
        "🎙️ دوبله فارسی" to "dub",
        "📝 زیرنویس چسبیده" to "sub"
    )

    // Sort options follow the same label-to-value pattern but have no null entry, so after a reset
    // sets selectedSortBy to null, none of these chips shows as selected.
    val sortOptions = listOf(
        "⚡ جدیدترین‌ها" to "new",
        "⭐ بیشترین امتیاز IMDb" to "imdb",
        "⏳ قدیمی‌ترین‌ها" to "old"
    )

    // Minimum scores are kept as strings and compared by text equality, so a preset that stores
    // "8" also highlights the "+8" chip in this list.
    val imdbOptions = listOf(
        "همه" to null,
        "+5 ⭐" to "5",
        "+6 ⭐" to "6",
        "+7 ⭐" to "7",
        "+8 ⭐" to "8",
        "+8.5 ⭐" to "8.5"
    )

    // The modifier parameter is applied to the sheet itself, not to the inner column.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = DarkBackground,
        dragHandle = {
            Box(
                modifier = Modifier
                    .padding(vertical = 10.dp)
                    .size(width = 40.dp, height = 4.dp)
                    .background(TextSecondary.copy(alpha = 0.4f), CircleShape)
            )
        }
    ) {
        // Scrolls vertically because the sections together can exceed the sheet height; the
        // horizontal LazyRows inside scroll on their own.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Reset clears every draft field to null rather than back to initialState and does
                // not call onApply, so the cleared filters take effect only if the user then
                // presses apply.
                TextButton(
                    onClick = {
                        selectedGenreId = null; selectedGenreName = null
                        selectedCountryId = null; selectedCountryName = null
                        selectedDub = null; selectedImdb = null
                        selectedSortBy = null; yearFrom = null; yearTo = null
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = NeonPink)
                ) {
                    Text("بازنشانی")
                }

                // SpaceBetween places the title and icon at the opposite end of the header from
                // the reset button.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "فیلتر و مرتب‌سازی پیشرفته",
                        color = TextPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Black
                    )
                    // Circular gradient badge behind the filter icon; the icon is decorative, so
                    // it has no content description.
                    Box(
                        modifier = Modifier
                            .size(30.dp)
                            .background(
                                brush = Brush.linearGradient(
                                    listOf(
                                        NeonPink.copy(alpha = 0.2f),
                                        ElectricBlue.copy(alpha = 0.2f)
                                    )
                                ),
                                shape = CircleShape
                            )
                            .border(1.dp, NeonPink.copy(alpha = 0.5f), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.FilterAlt,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = NeonPink
                        )
                    }
                }
            }

            // Quick actions
            FilterSection(title = "پیشنهادات سریع") {
                // Each preset sets several draft fields at once and leaves every other field as it
                // was.
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(end = 8.dp)
                ) {
                    item {
                        // Highlighted whenever selectedImdb is "8", whatever the sort order, so
                        // picking another sort afterwards keeps this chip active.
                        QuickPresetChip(
                            icon = Icons.Default.Star,
                            label = "برترین‌های IMDb (+8)",
                            active = selectedImdb == "8",
                            onClick = {
                                selectedImdb = "8"
                                selectedSortBy = "imdb"
                            }
                        )
                    }
                    item {
                        // Active only while both dub and sort match the preset; for example,
                        // switching sort to "imdb" turns it off even though dub stays "dub".
                        QuickPresetChip(
                            icon = Icons.Default.AutoAwesome,
                            label = "جدیدترین دوبله‌ها",
                            active = selectedDub == "dub" && selectedSortBy == "new",
                            onClick = {
                                selectedDub = "dub"
                                selectedSortBy = "new"
                            }
                        )
                    }
                    item {
                        // Sets both year bounds and the sort order, but its active state checks
                        // only yearFrom, so editing yearTo or the sort keeps it highlighted.
                        QuickPresetChip(
                            icon = Icons.Default.AutoAwesome,
                            label = "آثار ۲۰۲۴ تا ۲۰۲۶",
                            active = yearFrom == "2024",
                            onClick = {
                                yearFrom = "2024"
                                yearTo = "2026"
                                selectedSortBy = "new"
                            }
                        )
                    }
                }
            }

            // Dub
            FilterSection(title = "دوبله و زبان") {
                // Giving each chip weight(1f) inside a full-width Row makes the three options
                // equally wide, whatever their label lengths.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    dubOptions.forEach { option ->
                        FilterChipCustom(
                            text = option.first,
                            selected = selectedDub == option.second,
                            onClick = { selectedDub = option.second },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }

            // Sort
            FilterSection(title = "مرتب‌سازی نتایج") {
                // Same equal-width layout as the dub row; tapping a chip replaces the sort value,
                // and only reset returns it to null.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    sortOptions.forEach { option ->
                        FilterChipCustom(
                            text = option.first,
                            selected = selectedSortBy == option.second,
                            onClick = { selectedSortBy = option.second },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }

            // Genre
            FilterSection(title = "ژانر و دسته‌بندی") {
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(end = 16.dp)
                ) {
                    // The leading all-genres chip clears id and name together so the two never
                    // disagree.
                    item {
                        FilterChipCustom(
                            text = "همه ژانرها",
                            selected = selectedGenreId == null,
                            onClick = {
                                selectedGenreId = null
                                selectedGenreName = null
                            }
                        )
                    }
                    // Genre chips are built by index; a null name shows as empty text, but the
                    // chip still selects by id.
                    items(genres.size) { index ->
                        val genre = genres[index]
                        // Selection compares selectedGenreId with genre.getRealId(), and the same
                        // call supplies the stored value on tap, so the highlight follows whatever
                        // getRealId returns. The name is stored alongside for the caller.
                        FilterChipCustom(
                            text = genre.name ?: "",
                            selected = selectedGenreId == genre.getRealId(),
                            onClick = {
                                selectedGenreId = genre.getRealId()
                                selectedGenreName = genre.name
                            }
                        )
                    }
                }
            }

            // IMDb
            FilterSection(title = "حداقل امتیاز IMDb") {
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(end = 16.dp)
                ) {
                    // IMDb chips are not weighted, so the six options can overflow and the row
                    // scrolls horizontally.
                    items(imdbOptions.size) { index ->
                        val option = imdbOptions[index]
                        FilterChipCustom(
                            text = option.first,
                            selected = selectedImdb == option.second,
                            onClick = { selectedImdb = option.second }
                        )
                    }
                }
            }

            // Country
            if (countries.isNotEmpty()) {
                // The section is left out when countries is empty, but a country already in the
                // draft is still kept and passed to onApply.
                FilterSection(title = "کشور سازنده") {
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        contentPadding = PaddingValues(end = 16.dp)
                    ) {
                        item {
                            FilterChipCustom(
                                text = "همه کشورها",
                                selected = selectedCountryId == null,
                                onClick = {
                                    selectedCountryId = null
                                    selectedCountryName = null
                                }
                            )
                        }
                        items(countries.size) { index ->
                            val country = countries[index]
                            // Country selection reads the realId property directly, where genre
                            // selection calls getRealId(); id and name are written together.
                            FilterChipCustom(
                                text = country.name ?: "",
                                selected = selectedCountryId == country.realId,
                                onClick = {
                                    selectedCountryId = country.realId
                                    selectedCountryName = country.name
                                }
                            )
                        }
                    }
                }
            }

            // Year Range
            FilterSection(title = "بازه سال ساخت") {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // An empty field maps to null, so clearing the text removes the bound; any
                    // other text is stored exactly as typed.
                    OutlinedTextField(
                        value = yearFrom ?: "",
                        onValueChange = { yearFrom = it.ifEmpty { null } },
                        modifier = Modifier.weight(1f),
                        label = { Text("از سال") },
                        shape = RoundedCornerShape(10.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TextPrimary,
                            unfocusedTextColor = TextPrimary,
                            focusedContainerColor = DarkSurface,
                            unfocusedContainerColor = DarkSurface,
                            focusedBorderColor = NeonPink,
                            unfocusedBorderColor = Color(0x40FFFFFF)
                        )
                    )

                    // Mirrors the from-year field with a different focus colour; the two bounds
                    // are stored independently and their order is not compared here.
                    OutlinedTextField(
                        value = yearTo ?: "",
                        onValueChange = { yearTo = it.ifEmpty { null } },
                        modifier = Modifier.weight(1f),
                        label = { Text("تا سال") },
                        shape = RoundedCornerShape(10.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TextPrimary,
                            unfocusedTextColor = TextPrimary,
                            focusedContainerColor = DarkSurface,
                            unfocusedContainerColor = DarkSurface,
                            focusedBorderColor = ElectricBlue,
                            unfocusedBorderColor = Color(0x40FFFFFF)
                        )
                    )
                }
            }

            // Adds extra space above the apply button beyond the column's 18.dp spacing. The
            // button below copies all nine draft fields into a new FilterState, calls onApply with
            // it, then calls onDismiss, so the caller receives the filters before the sheet is
            // asked to close.
            Spacer(modifier = Modifier.height(10.dp))

            // Apply Button
            Button(
                onClick = {
                    onApply(
                        FilterState(
                            dub = selectedDub,
                            genreId = selectedGenreId,
                            genreName = selectedGenreName,
                            countryId = selectedCountryId,
                            countryName = selectedCountryName,
                            imdb = selectedImdb,
                            sortBy = selectedSortBy,
                            yearFrom = yearFrom,
                            yearTo = yearTo
                        )
                    )
                    onDismiss()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = NeonPink)
            ) {
                Text("اعمال فیلتر")
            }
            
            // Bottom spacer keeps the apply button away from the sheet's edge when scrolled to the
            // end.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Places a section's content under a small title with 8.dp between them; the content runs inside
 * the Column, so several children stack vertically.
 */
@Composable
fun FilterSection(
    title: String,
    content: @Composable () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // TextAlign.Right is absolute, so the title sits on the right even in a left-to-right
        // layout, unlike TextAlign.End.
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(),
            color = TextSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Right
        )
        content()
    }
}

/**
 * Clickable icon-and-label chip used for presets; it holds no state, and both active and onClick
 * come from the caller.
 */
@Composable
fun QuickPresetChip(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    label: String,
    active: Boolean,
    onClick: () -> Unit
) {
    // Clip comes before background and clickable, so both the fill and the press ripple follow the
    // rounded corners; padding comes after clickable, so the padded area also responds to touch.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(
                brush = if (active) {
                    // Active chips get a strong gradient fill and a pink border; inactive ones get
                    // a faint translucent gradient and a dim blue border.
                    Brush.horizontalGradient(listOf(NeonPink, ElectricPurple))
                } else {
                    Brush.horizontalGradient(
                        listOf(Color(0x35282744), Color(0x251C1B30))
                    )
                }
            )
            .border(
                width = 1.dp,
                color = if (active) NeonPink else ElectricBlue.copy(alpha = 0.3f),
                shape = RoundedCornerShape(10.dp)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = if (active) Color.White else ElectricBlue
            )
            Text(
                text = label,
                color = if (active) Color.White else TextPrimary,
                fontSize = 11.sp,
                fontWeight = if (active) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}

/**
 * Selectable text chip used for every single-choice option in the sheet; the caller decides
 * selection, and the modifier lets a Row pass in weight.
 */
@Composable
fun FilterChipCustom(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first in the chain, so a weight or size from the caller applies
    // to the outer box before clipping and padding.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(
                brush = if (selected) {
                    Brush.horizontalGradient(listOf(NeonPink, ElectricPurple))
                } else {
                    Brush.verticalGradient(
                        listOf(Color(0x4025243C), Color(0x2516152B))
                    )
                }
            )
            .border(
                width = if (selected) 1.5.dp else 0.8.dp,
                brush = if (selected) {
                    // Selected chips draw a thicker pink-to-blue gradient border, while unselected
                    // ones get a thin, faint white one.
                    Brush.horizontalGradient(listOf(NeonPink, ElectricBlue))
                } else {
                    Brush.linearGradient(listOf(Color(0x30FFFFFF), Color(0x10FFFFFF)))
                },
                shape = RoundedCornerShape(12.dp)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // Centred text keeps labels centred inside equal-width weighted chips.
        Text(
            text = text,
            color = if (selected) Color.White else TextPrimary,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}
