/*
 * Shows a fixed list of carousel slides, one row_carousel row each. Binding sets the slide's alt
 * text as the image's content description, lazy-loads the slide image with a banner placeholder
 * and sets a tap handler that passes the slide to the slideClicked callback given at construction.
 */
package com.dalnevia.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.dalnevia.R
import com.dalnevia.models.Carousel
import com.dalnevia.utils.Image

/**
 * One full-width image per carousel slide; tapping a slide reports it.
 */
class CarouselAdapter(
    private val slides: List<Carousel.Slide>,
    private val slideClicked: (Carousel.Slide) -> Unit
) : RecyclerView.Adapter<CarouselAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_carousel, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.configure(slides[position])
    }

    /**
     * Has no header or footer rows, so adapter positions are slide indices.
     */
    override fun getItemCount(): Int {
        return slides.size
    }

    /**
     * Inner, so the tap handler can call the adapter's slideClicked callback.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val imageView: ImageView = view.findViewById(R.id.carousel_image)

        fun configure(slide: Carousel.Slide) {
            // Screen readers announce the slide by its alt text, because the row has no visible
            // text.
            imageView.contentDescription = slide.alt
            Image.lazyload(slide.image, imageView, R.drawable.placeholder_banner)
            // Set on each bind so a recycled row reports the slide it now shows.
            itemView.setOnClickListener { slideClicked(slide) }
        }
    }
}
