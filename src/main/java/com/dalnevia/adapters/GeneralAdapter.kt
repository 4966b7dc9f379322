/*
 * Builds list rows for Page items on top of ArrayAdapter. The superclass inflates the given layout
 * and fills its text view, and getView then overwrites that text with the page name. It also
 * attaches a click handler that reports the page and picks an icon. The icon comes from the page's
 * imageUrl when there is one, and otherwise from a fixed drawable chosen by pageId.
 */
package com.dalnevia.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.dalnevia.R
import com.dalnevia.models.Page
import com.dalnevia.utils.Image
import com.dalnevia.utils.VoxLog

class GeneralAdapter (
        context: Context,
        resource: Int,
        private val textViewResourceId: Int,
        pages: List<Page>,
        private val clickListener: GeneralAdapterClickListener
) : ArrayAdapter<Page>(context, resource, textViewResourceId, pages) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The superclass may hand back a recycled convertView, so the click handler and text are
        // set again on every call.
        val view = super.getView(position, convertView, parent)
        // Throws if the adapter has no item at this position.
        val page = getItem(position)!!

        view.setOnClickListener {
            clickListener.pageClicked(page)
        }

        // The superclass has already filled this view with the item's string form, and it is
        // replaced here with the page name.
        val textView = view.findViewById<TextView>(textViewResourceId)
        textView.text = page.name

        val imgView: ImageView = view.findViewById(R.id.row_setting_image)

        // Loads the remote icon with placeholder 0. The tint is cleared explicitly for position 0
        // because a recycled view may still carry a cyan tint from another row.
        if(page.imageUrl != null) {
                VoxLog.log(page.imageUrl)
                Image.lazyload(page.imageUrl, imgView, 0)

                // every icon except the first one gets a cyan tint
                if(position != 0) Image.setColorFilter(imgView, R.color.voxCyan, context.resources)
                else Image.clearColorFilter(imgView)
        }else if(page.pageId == "experience_general") {
                    // Without an imageUrl, only these three pageIds get a built-in icon.
                    imgView.setImageDrawable(context.getDrawable(R.drawable.icon_experience))
        }else if(page.pageId == "debug_general") {
                imgView.setImageDrawable(context.getDrawable(R.drawable.icon_support))
        }else if(page.pageId ==  "logout_general") {
                   imgView.setImageDrawable(context.getDrawable(R.drawable.icon_logout))
        }




        return view
    }
}
