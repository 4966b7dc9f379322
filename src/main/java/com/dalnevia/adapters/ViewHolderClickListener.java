/*
 * Callback that carries the position of a clicked view.
 */
package com.dalnevia.adapters;

public interface ViewHolderClickListener {

    void viewClicked(int position);

}
