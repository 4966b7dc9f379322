/*
 * Swaps an action bar's text title for a centered logo image and back again.
 * showActionBarImageTitle hides the title, turns on custom-view display and installs a fresh
 * ImageView. hideActionBarImageTitle clears the custom view and re-enables the title but leaves
 * DISPLAY_SHOW_CUSTOM set.
 */
package com.dalnevia.utils

import android.view.Gravity
import android.widget.ImageView
import androidx.appcompat.app.ActionBar
import com.dalnevia.Language
import com.dalnevia.R

class ActionBarTitleManager {
    companion object {
        /**
         * One LayoutParams object is shared by every logo view this class creates.
         */
        private val params = ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER)
        private var voxLogoArabic = R.drawable.vox_logo_ar
        private var voxLogoEnglish = R.drawable.vox_logo_en

        fun showActionBarImageTitle(actionBar: ActionBar) {
            actionBar.setDisplayShowTitleEnabled(false)
            // ORs in the custom flag so that display options already set are kept.
            actionBar.setDisplayOptions(actionBar.displayOptions or ActionBar.DISPLAY_SHOW_CUSTOM)
            val iv = ImageView(actionBar.themedContext)
            iv.scaleType = ImageView.ScaleType.CENTER

            // Right-to-left languages get the Arabic logo, and all others get the English one.
            when (Language.rtl()) {
                true -> iv.setImageResource(voxLogoArabic)
                false -> iv.setImageResource(voxLogoEnglish)
            }
            iv.layoutParams = params
            actionBar.customView = iv
        }

        fun hideActionBarImageTitle(actionBar: ActionBar) {
            actionBar.customView = null;
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }
}
