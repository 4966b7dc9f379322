package com.dalnevia.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base for the app's fragments; every subclass must supply a title, which may be empty when the
 * fragment shows none.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Used to determine the title of a fragment
     * @param context Context used for internalisation, or other context relevant tasks, e.g. styling.
     * @return The title of the fragment.
     */
    public abstract String getTitle(Context context);

}
