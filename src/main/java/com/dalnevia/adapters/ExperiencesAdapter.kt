/*
 * Shows each experience as an image row. The experience name becomes the image's content
 * description, the image is lazy-loaded with a poster placeholder, and a tap passes the experience
 * to the experienceClicked callback given at construction.
 */
package com.dalnevia.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.dalnevia.R
import com.dalnevia.models.Experience
import com.dalnevia.utils.Image

/**
 * One image row per experience (ways to watch); tapping a row reports its experience.
 */
class ExperiencesAdapter(
    private val experiences: List<Experience>,
    private val experienceClicked: (Experience) -> Unit
) : RecyclerView.Adapter<ExperiencesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_experience, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.configure(experiences[position])
    }

    /**
     * One row per experience, with no header, so positions are list indices.
     */
    override fun getItemCount(): Int {
        return experiences.size
    }

    /**
     * Inner, so each bind can reach the experienceClicked callback.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val imageView: ImageView = view.findViewById(R.id.row_way_to_watch_image)

        fun configure(experience: Experience) {
            imageView.contentDescription = experience.name
            Image.lazyload(experience.imageUrl, imageView, R.drawable.placeholder_poster)
            // Set on every bind, so a recycled row reports the experience it now shows.
            itemView.setOnClickListener { experienceClicked(experience) }
        }
    }
}
