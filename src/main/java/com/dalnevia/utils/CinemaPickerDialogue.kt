/*
 * Shows a dialog listing cinemas to pick from, with an optional list of recently selected ones
 * above it. onCreate loads the base list, adds the all-cinemas entry if requested, builds the
 * recent and main lists, and fills the region header. Each list is shown through a parallel list
 * of uppercased names, so a tapped row position indexes straight back into the matching model
 * list. A tap in either list passes that model to the callback and dismisses the dialog.
 */
package com.dalnevia.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.dalnevia.R
import com.dalnevia.data.CinemaProvider
import com.dalnevia.data.Id
import com.dalnevia.data.RegionProvider
import com.dalnevia.models.cinema.CinemaSelectorModel
import java.util.stream.Collectors

class CinemaPickerDialogue(context: Context,
                           private val isAllCinemasOptionVisible: Boolean,
                           private val movieId: String?,
                           private val cinemaPickerCallback: CinemaPickerCallback): Dialog(context) {
    
    /**
     * Filled once in onCreate and read by both list builders.
     */
    private var baseCinemaList: MutableList<CinemaSelectorModel> = mutableListOf()
    private var recentCinemas: MutableList<CinemaSelectorModel> = mutableListOf()
    /**
     * Holds the names in the same order as finalCinemaList; positions in the two lists must match
     * for clicks to resolve.
     */
    private var cinemaNameList: MutableList<String> = mutableListOf()
    /**
     * This is the list that main-list clicks index into.
     */
    private var finalCinemaList: MutableList<CinemaSelectorModel> = mutableListOf()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialogue_cinema_picker)

        movieId?.let {
            baseCinemaList = CinemaProvider.fetchAll(AppSettings.getLocale(), Id.of(it)).map { CinemaSelectorModel(it) }.toMutableList()
        }

        // Also reached when the movie lookup returns nothing, so a movie with no cinemas shows the
        // full cinema list.
        if (baseCinemaList.isEmpty()) {
            baseCinemaList = CinemaProvider.fetchAll(AppSettings.getLocale()).map { CinemaSelectorModel(it) }.toMutableList()
        }

        // The entry is added only when cinemas exist, so an empty load never shows a lone
        // all-cinemas row.
        if (isAllCinemasOptionVisible && baseCinemaList.isNotEmpty()) {
            baseCinemaList.add(0, CinemaSelectorModel.ALL_CINEMAS_OPTION)
        }

        // Recents must be built after baseCinemaList is final, because a recent entry is kept only
        // if its id is in that list.
        generateRecentCinemas()
        generateCinemaList()

        val region = RegionProvider.fetch(AppSettings.getLocale())

        val regionHeader: TextView = findViewById(R.id.row_region_name)
        if (region != null) {
            // For example, region name "Dubai" gives "DUBAI" followed by a space and the localized
            // cinemas header.
            regionHeader.text = String.format("%s %s", region.regionName.toUpperCase(AppSettings.getLocale()), getContext().getString(R.string.cinema_picker_cinemas_header))
        } else {
            regionHeader.text = getContext().getString(R.string.cinema_picker_cinemas_header)
        }
    }

    private fun sortCinemaList() {
        val location = Locator.instance().location

        // With no location, the base list object is used as is, in load order. Otherwise the
        // Boolean key sorts the all-cinemas entry first, since false sorts before true, and the
        // rest follow LocationalComparator order.
        finalCinemaList = if (location == null) {
            baseCinemaList
        } else {
            // The "all cinemas" entry stays at the top; the cinemas below it are sorted by distance.
            baseCinemaList.stream().sorted(compareBy<CinemaSelectorModel> { it !== CinemaSelectorModel.ALL_CINEMAS_OPTION }
                .thenComparing(LocationalComparator(location))).collect(Collectors.toList())
        }

        // Names are appended without clearing, so this must run once per dialog to keep them
        // aligned with finalCinemaList.
        finalCinemaList.forEach {
            cinemaNameList.add(it.name.toUpperCase(AppSettings.getLocale()))
        }
    }

    private fun generateCinemaList() {
        sortCinemaList()
        val listView: ListView = findViewById(R.id.cinema_picker_cinemas)

        val adapter = CinemaPickerAdapter(getContext(), R.layout.row_cinema_picker_all_cinemas, R.id.row_cinema_textview, cinemaNameList)
        listView.adapter = adapter

        // The position maps into finalCinemaList because cinemaNameList was built from it in the
        // same order.
        listView.onItemClickListener = OnItemClickListener { _, _, position, _ ->
            cinemaPickerCallback.onClick(finalCinemaList[position])
            dismiss()
        }
    }

    private fun generateRecentCinemas() {
        val selectedCinemas = AppSettings.getLastSelectedCinemas()
        while (selectedCinemas.remove(null)) {
            selectedCinemas.remove(null)
        }

        // The all-cinemas entry is kept as is. Any other recent cinema is kept only when its id
        // matches a base entry, and it is added once per match, using the stored recent model
        // rather than the base one.
        selectedCinemas.filterNotNull().forEach { recentCinema ->
            if (recentCinema.id == "allCinemas") {
                recentCinemas.add(recentCinema)
            } else {
                val base = baseCinemaList.filter { it.id.equals(recentCinema.id) }
                base.forEach {
                    recentCinemas.add(recentCinema)
                }
            }
        }

        // Holds the uppercased names at the same indices as recentCinemas.
        var recentsList: MutableList<String> = mutableListOf()
        var i = 0
        recentCinemas.forEach {
            recentsList.add(i, it.name.toUpperCase(AppSettings.getLocale()))
            i++
        }

        // The recent header and list are changed only when at least one recent cinema survives;
        // otherwise they keep their layout defaults.
        if (recentCinemas.size >= 1) {
            val recentHeader: TextView = findViewById(R.id.row_recent_cinemas)
            recentHeader.visibility = View.VISIBLE

            val listView: ListView = findViewById(R.id.cinema_picker_recent_cinemas)

            val adapter = CinemaPickerAdapter(getContext(), R.layout.row_cinema_picker_recent, R.id.row_cinema_textview, recentsList)
            listView.adapter = adapter

            // The position maps into recentCinemas, which recentsList mirrors index for index.
            listView.onItemClickListener = OnItemClickListener { _, _, position, _ ->
                cinemaPickerCallback.onClick(recentCinemas[position])
                dismiss()
            }

            recentHeader.text = getContext().getString(R.string.cinema_picker_recent_cinemas_header)
        }
    }

    /**
     * A null context or a null names list throws at construction because of the !! operators.
     */
    inner class CinemaPickerAdapter(context: Context?, resource: Int, textViewResourceId: Int, cinemas: List<String?>?) : ArrayAdapter<String>(context!!, resource, textViewResourceId, cinemas!!) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View = super.getView(position, convertView, parent)

            // Because this is an inner class, findViewById resolves against the dialog rather than
            // the row view, and the image is shown only if it is found.
            val imageView: ImageView? = findViewById(R.id.row_selected_cinema_imageview)
            imageView?.visibility = View.VISIBLE

            return view
        }

    }
}
