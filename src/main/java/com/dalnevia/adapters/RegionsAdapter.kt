/*
 * Shows a list of regions as rows with a name and a lazily loaded flag, and keeps at most one row
 * selected. The adapter stores the chosen region in selectedRegion and keeps a map from region to
 * its bound holder, so a tapped row can deselect the others. Each tap that turns a row on reports
 * its region through the optional callback, and position turns the selection back into a list
 * index.
 */
package com.dalnevia.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalnevia.R
import com.dalnevia.models.Region
import com.dalnevia.utils.Image

class RegionsAdapter(private val regions: List<Region>) :
    RecyclerView.Adapter<RegionsAdapter.ViewHolder>() {

    /**
     * Shared by every holder. Rebinding a row compares its region against this value to restore
     * the highlight after scrolling.
     */
    private var selectedRegion: Region? = null
    /**
     * Filled in onBindViewHolder and walked by deselectOthers. It holds the most recent holder
     * bound for each region.
     */
    private val viewHoldersMap: MutableMap<Region, ViewHolder> = HashMap()
    private var callback: RegionSelectorCallback? = null

    fun setCallback(callback: RegionSelectorCallback?) {
        this.callback = callback
    }

    interface RegionSelectorCallback {
        fun regionSelected(region: Region)
    }

    inner class ViewHolder(private val rootView: View) : RecyclerView.ViewHolder(
        rootView
    ), View.OnClickListener {

        private val regionName: TextView
        private val regionFlag: ImageView
        private var region: Region? = null

        fun configure(region: Region) {
            this.region = region
            regionName.text = region.regionName
            Image.lazyload(region.imageUrl, regionFlag, R.drawable.placeholder_flag)
        }

        /**
         * Reads the selected state before setSelected changes it. Because of that, tapping a row
         * that is already selected updates selectedRegion but does not call the callback a second
         * time.
         */
        override fun onClick(v: View) {
            val selected = rootView.isSelected
            setSelected()
            if (selected == false && callback != null && region != null) {
                region?.let { callback?.regionSelected(it) }
            }
        }

        /**
         * Only an unselected row clears the others and flips itself on. selectedRegion is set in
         * either case.
         */
        fun setSelected() {
            if (rootView.isSelected == false) {
                deselectOthers(this)
                rootView.isSelected = !rootView.isSelected
            }
            selectedRegion = region
        }

        fun deselect() {
            rootView.isSelected = false
            regionName.isSelected = false
        }

        init {
            rootView.setOnClickListener(this)
            regionName = rootView.findViewById(R.id.row_region_name)
            regionFlag = rootView.findViewById(R.id.row_region_flag)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val
                row: View = LayoutInflater.from(parent.context).inflate(
            R.layout.row_region, parent,
            false
        )
        return ViewHolder(row)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val region: Region = regions.get(position)
        holder.configure(region)
        // The check uses reference identity, so the highlight comes back only for the same Region
        // instance, not for an equal copy.
        if (selectedRegion != null && region === selectedRegion) {
            holder.setSelected()
        } else {
            holder.deselect()
        }
        viewHoldersMap[region] = holder
    }

    override fun getItemCount(): Int {
        return regions.size
    }

    /**
     * Returns 0 when nothing is selected and otherwise the index of the first region equal to the
     * selection. For three regions with the second one selected it returns 1; if the selection is
     * not in the list it returns regions.size.
     */
    val position: Int
        get() {
            if (selectedRegion == null) {
                return 0
            }
            var index: Int = 0
            for (region in regions) {
                if (region == selectedRegion) {
                    return index
                }
                index++
            }
            return index
        }

    /**
     * Compares holders by reference, so the holder passed in keeps its selected state.
     */
    private fun deselectOthers(selectedViewHolder: ViewHolder) {
        for (viewHolder in viewHoldersMap.values) {
            if (viewHolder !== selectedViewHolder) {
                viewHolder.deselect()
            }
        }
    }
}
