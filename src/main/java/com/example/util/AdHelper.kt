/*
 * Picks one ad for a named screen slot from a list of ads, using the slot names kept here as
 * constants.
 */
package com.example.util

import com.example.data.model.AdItem

class AdHelper {
    companion object {
        const val SLOT_PLAYER_BEFORE = "player_before"
        const val SLOT_PLAYER_AFTER = "player_after"
        const val SLOT_HOME_TOP = "header"
        const val SLOT_DETAIL = "detail"
        const val SLOT_BETWEEN_ITEMS = "between_rows"
    }

    /**
     * Chooses the correct advertisement for the slot, utilizing priority (if multiple exist).
     */
    fun getAdsForSlot(ads: List<AdItem>?, slot: String): AdItem? {
        if (ads.isNullOrEmpty()) return null
        val targetAds = ads.filter { it.slot == slot }
        if (targetAds.isEmpty()) return null
        // A missing priority counts as 0, and on a tie the earliest ad wins, e.g. priorities 2,
        // null, 2 return the first of the two.
        return targetAds.maxByOrNull { it.priority ?: 0 }
    }
}
