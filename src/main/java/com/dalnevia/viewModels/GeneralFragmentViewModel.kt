package com.dalnevia.viewModels

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnevia.R
import com.dalnevia.auth0.Authenticator
import com.dalnevia.data.PageProvider
import com.dalnevia.data.RegionProvider
import com.dalnevia.models.Page
import com.dalnevia.utils.AppSettings

/**
 * Builds the general settings list: indexable provider pages with fixed local entries for region,
 * experience, logout, cookies and debug placed around them.
 */
class GeneralFragmentViewModel : ViewModel() {

    private val pagesListLiveData: MutableLiveData<List<Page>> = MutableLiveData()

    /**
     * Configure the viewModel for use with the view. Set up observers and other business logic.
     *
     * @param context The context is required to populate some strings which need to be
     *                pulled from resources.
     * @param lifecycleOwner The owner the observer is bound to.
     * @param listener Observer for the list of pages, added to the live data here.
     */
    fun setup(context: Context, lifecycleOwner: LifecycleOwner, listener: (List<Page?>) -> Unit) {
        // The observer is registered before the first value is set, so the listener receives the
        // initial list once the owner is active.
        pagesListLiveData.observe(lifecycleOwner, listener)
        populateFeed(context)
    }


    /**
     * Populate the feed for the View.
     *
     * The pages come from a Provider. The region, experience, logout, cookies and debug pages
     * are built locally and inserted at their positions within the list of pages.
     *
     * @param context The context is required to populate some strings which need to be
     *                pulled from resources.
     */
    fun populateFeed(context: Context) {
        // Each call rebuilds the whole list from the providers, so calling this again after a
        // login or region change reflects the new state.
        val pages = getPages(context)
        this.pagesListLiveData.value = pages
    }

    /**
     * Get list of pages.
     *
     * We start with getting all indexable pages from the provider.
     * Then we add the region and Experience page. If the user is logged in,
     * we add the logout page. Lastly, the cookies and debug pages are added.
     *
     * @param context The context is required to populate some strings which need to be
     *                pulled from resources.
     * @return A list of pageModels
     */
    private fun getPages(context: Context): List<Page> {
        val allPages = PageProvider.fetchAll(AppSettings.getLocale())
        // Only indexable provider pages are kept; the local entries are added after filtering, so
        // they are never dropped by it.
        val indexablePages: MutableList<Page> = allPages.filter { it.isIndexable }
                .toMutableList()
        // Every local page is built on each call, including the debug page, which is always
        // appended last.
        val regionPageModel = fetchRegionSelectionPage(context)
        val experiencePageModel = fetchExperiencePage(context)
        val cookiePageModel = fetchCookiesPage(context)
        val debugPageModel = fetchDebugPage(context)

        // Put the region page first.
        indexablePages.add(0, regionPageModel)
        // The experience page second
        indexablePages.add(1, experiencePageModel)

        // Add logout if appropriate
        if (Authenticator.hasValidCredentials()) {
            // Logout is appended after the provider pages and before cookies. Example: with three
            // indexable pages, the order is region, experience, the three pages, logout, cookies,
            // debug.
            indexablePages.add(fetchLogoutPage(context))
        }

        //Add cookies and debug pages
        indexablePages.add(cookiePageModel)
        indexablePages.add(debugPageModel)
        return indexablePages
    }

    /**
     * Create a Page from the selected region.
     *
     * @param context This is required to fetch stuff from string resources.
     */
    private fun fetchRegionSelectionPage(context: Context): Page {
        val page = Page()
        page.pageId = "region_general"
        // With no region for the current locale, the page has no image and falls back to the
        // resource title.
        val region = RegionProvider.fetch(AppSettings.getLocale())
        if (region != null) {
            page.imageUrl = region.imageUrl
            // Example: a region name and a language name joined as "Name - Language".
            page.name = region.regionName + " - " + region.languageName
        } else {
            // The safe call leaves the name null if resources is null.
            page.name = context.resources?.getString(R.string.region_selection)
        }
        return page
    }

    /**
     * Create a page for Experience.
     *
     * @param context This is required to fetch stuff from string resources.
     */
    private fun fetchExperiencePage(context: Context): Page {
        val page = Page()
        page.pageId = "experience_general"
        page.name = context.resources?.getString(R.string.wtw_page_title)
        return page
    }

    /**
     * Create a page for Cookies.
     *
     * @param context This is required to fetch stuff from string resources.
     */
    private fun fetchCookiesPage(context: Context): Page {
        val page = Page()
        page.pageId = "cookies_general"
        page.name = context.resources?.getString(R.string.cookies_page_title)
        return page
    }

    /**
     * Create a page for Debug options.
     *
     * @param context This is required to fetch stuff from string resources.
     */
    private fun fetchDebugPage(context: Context): Page {
        val page = Page()
        page.pageId = "debug_general"
        page.name = context.resources?.getString(R.string.debug_page_title)
        return page
    }

    /**
     * Create a page for Logging out
     *
     * @param context This is required to fetch stuff from string resources
     */
    private fun fetchLogoutPage(context: Context): Page {
        val page = Page()
        page.pageId = "logout_general"
        page.name = context.resources?.getString(R.string.logout_page_title)
        return page
    }
}
