/*
 * Builds a screen shown before sign-in: a banner that depends on the language, an introduction
 * text, and a bullet list of incentive messages read from MessageProvider. The messages are looked
 * up by numbered keys until the first one that is missing. The login and guest buttons forward
 * taps to the optional PreLoginInterface, and the guest option with its divider is hidden unless
 * allowGuest is true. All view lookups run in onViewCreated, once the layout passed to the
 * Fragment constructor has been inflated.
 */
package com.dalnevia.auth0

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.dalnevia.Language
import com.dalnevia.R
import com.dalnevia.data.MessageProvider
import com.dalnevia.fragments.PreLoginInterface
import com.dalnevia.utils.AppSettings

import java.util.Optional

class PreLoginFragment(
    private val preLoginInterface: PreLoginInterface?,
    private val allowGuest: Boolean
) :
    Fragment(R.layout.fragment_pre_login) {

    /**
     * Android re-creates fragments through a no-argument constructor. An instance built this way
     * has no interface, so button taps do nothing, and guest access is off.
     */
    constructor() : this(null,false)

    private lateinit var bannerImageView: ImageView
    private lateinit var headerTextView: TextView
    private lateinit var contentTextView: TextView
    private lateinit var bulletContainer: LinearLayout
    private lateinit var loginButton: Button
    private lateinit var guestButton: Button
    private lateinit var orContainerView: ConstraintLayout
    /**
     * The first character of this prefix is the only part that the cyan span colours.
     */
    private val BULLET = "• "

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    private fun setupViews(rootView: View) {
        this.bannerImageView = rootView.findViewById<ImageView>(R.id.bannerImageView)
        // Any language other than "en" gets the Arabic banner.
        var isEnglish: Boolean = AppSettings.getLanguage() == "en"
        if (isEnglish) {
            bannerImageView.setImageDrawable(activity?.getDrawable(R.drawable.prelogin_banner_en))
        } else {
            bannerImageView.setImageDrawable(activity?.getDrawable(R.drawable.prelogin_banner_ar))
        }

        this.headerTextView = rootView.findViewById<TextView>(R.id.headerTextView)
        this.contentTextView = rootView.findViewById<TextView>(R.id.contentTextView)
        this.loginButton = rootView.findViewById<Button>(R.id.loginButton)
        this.guestButton = rootView.findViewById<Button>(R.id.guestButton)
        this.bulletContainer = rootView.findViewById<LinearLayout>(R.id.bulletListContainer)
        this.orContainerView = rootView.findViewById<ConstraintLayout>(R.id.dividerLayout)

        // When the provider has no introduction message, the bundled pre_login_sub_header string
        // is shown instead.
        val introMessage: Optional<String> = MessageProvider.instance()
            .get(MessageProvider.Key.AUTHENTICATION_INCENTIVE_INTRODUCTION.value())
        if (introMessage.isPresent) {
            this.contentTextView.setText(introMessage.get())
        } else {
            this.contentTextView.setText(getContext()?.getText(R.string.pre_login_sub_header))
        }

        // Keys are the AUTHENTICATION_INCENTIVE value followed by a number starting at 1. If the
        // keys for 1 and 2 exist and 3 does not, two bullets are added. A gap in the numbers ends
        // the list early.
        var messageIndex = 1
        var message: Optional<String> =
            MessageProvider.instance().get(
                String.format(
                    "%s%s",
                    MessageProvider.Key.AUTHENTICATION_INCENTIVE.value(),
                    messageIndex
                )
            )
        if (message.isPresent) {
            do {
                val messageText =
                    StringBuilder(BULLET)
                        .append(message.get())

                val bulletTextView = TextView(context)
                var spannable: Spannable = SpannableString(messageText)
                // The span runs from 0 to 1, so only the bullet is cyan and the message text stays
                // black.
                spannable.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.voxCyan, null)),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                bulletTextView.setTextColor(Color.BLACK)
                // The direction is set on each bullet so that the bullet sits on the leading side
                // in right-to-left languages.
                bulletTextView.textDirection = if (Language.rtl()) {
                    View.TEXT_DIRECTION_RTL
                } else {
                    View.TEXT_DIRECTION_LTR
                }
                bulletTextView.setText(spannable, TextView.BufferType.SPANNABLE)
                bulletTextView.setPadding(0, 0, 0, 10)
                bulletTextView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                this.bulletContainer.addView(bulletTextView)
                messageIndex++
                message = MessageProvider.instance().get(
                    String.format(
                        "%s%s",
                        MessageProvider.Key.AUTHENTICATION_INCENTIVE.value(),
                        messageIndex
                    )
                )
                // This break is the only way out of the while(true) loop. The loop ends after the
                // first index that has no message.
                if (!message.isPresent) {
                    break
                }
            } while (true)
        }

        loginButton.setOnClickListener(View.OnClickListener {
            // Handle login button click
            preLoginInterface?.loginButtonPressed()
        })

        guestButton.setOnClickListener(View.OnClickListener {
            // Handle guest button click
            preLoginInterface?.guestButtonPressed()
        })

        // Hiding the divider together with the guest button leaves the login button on its own.
        if (!allowGuest) {
            guestButton.visibility = View.GONE
            orContainerView.visibility = View.GONE
        }
    }
}
