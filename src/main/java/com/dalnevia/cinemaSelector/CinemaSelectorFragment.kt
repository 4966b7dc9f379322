/*
 * Shows the chosen cinema as a tappable bar with a drop-down arrow and an info area, and reports
 * taps through the optional CinemaSelectorClickListener. onViewCreated looks up the views, then
 * wires the info-area tap and the whole-bar tap. updateCinema writes to lateinit views, so it must
 * only be called after onViewCreated has run. It stores the cinema, which a later info tap hands
 * to the listener, sets the label and info visibility, and logs a selection event to Tealium. With
 * no listener, both taps do nothing.
 */
package com.dalnevia.cinemaSelector

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalnevia.R
import com.dalnevia.models.cinema.CinemaSelectorModel
import com.dalnevia.tealium.EventName
import com.dalnevia.tealium.Key
import com.dalnevia.tealium.Properties
import com.dalnevia.tealium.TealiumManager
import com.dalnevia.utils.AppSettings

class CinemaSelectorFragment(private val listener: CinemaSelectorClickListener? = null) : Fragment(R.layout.fragment_cinema_selector), CinemaSelectorType {


    //region Variables and Constants


    private lateinit var cinemaTextView: TextView
    private lateinit var infoViewGroup: ViewGroup
    private lateinit var dropDownImageView: ImageView

    /**
     * Last cinema passed to updateCinema; it is null until the first call, so an info tap before
     * then sends null to the listener.
     */
    private var currentCinema: CinemaSelectorModel? = null


    //endregion


    //region Lifecycle


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupViews must run first because setupInfo uses infoViewGroup at once and setupAction's
        // handler reads dropDownImageView.
        this.setupViews(view)
        this.setupInfo()
        this.setupAction(view)
    }


    //endregion


    //region UI


    private fun setupViews(rootView: View) {
        infoViewGroup = rootView.findViewById(R.id.cinema_selector_info_view)
        cinemaTextView = rootView.findViewById(R.id.cinema_selector_cinema_textview)
        cinemaTextView.setTextColor(Color.BLACK)
        dropDownImageView = rootView.findViewById(R.id.cinema_selector_dropdown_icon)
        dropDownImageView.setImageResource(R.drawable.icon_down_arrow)
    }

    private fun setupInfo() {
        infoViewGroup.setOnClickListener {
            listener?.onInfoClick(this.currentCinema)
        }
    }

    private fun setupAction(rootView: View) {
        rootView.setOnClickListener {
            // Bar taps are forwarded only while the arrow is visible, so hiding the arrow turns
            // off the cinema callback.
            if (dropDownImageView.visibility == View.VISIBLE) {
                listener?.onClick()
            }
        }
    }


    //endregion


    //region Public Methods


    override fun updateCinema(cinema: CinemaSelectorModel) {
        currentCinema = cinema
        // The all-cinemas choice is recognised by its id and shown with a localised string instead
        // of its name; if the fragment is detached, context is null and the label is set to null.
        val isAllCinemas = "allCinemas" == cinema.id
        if (isAllCinemas) {
            cinemaTextView.text = context?.getText(R.string.cinema_selector_all_cinemas)
        }
        else {
            cinemaTextView.text = cinema.name
        }

        // The info area is hidden only when the cinema is the exact ALL_CINEMAS_OPTION instance,
        // because the check compares references, not ids.
        setInfoButtonVisibility(cinema !== CinemaSelectorModel.ALL_CINEMAS_OPTION)

        // Every call, including a repeat of the same cinema, sends one CINEMA_SELECTED event
        // tagged with the movies section.
        TealiumManager.shared.trackEvent(
                EventName.CINEMA_SELECTED,
                Properties.collection()
                        .add(Key.CINEMA_NAME, cinema.name)
                        .add(Key.REGION, AppSettings.getRegion())
                        .add(Key.APP_SECTION, "movies")
                        .add(Key.LANGUAGE, AppSettings.getLanguage())
                        .finalise())
    }


    //endregion


    //region Private Methods


    private fun setInfoButtonVisibility(isVisible: Boolean) {
        // INVISIBLE rather than GONE keeps the info area's space, so the label does not move when
        // it hides.
        infoViewGroup.visibility = if(isVisible) View.VISIBLE else View.INVISIBLE
    }


    //endregion
}
