package com.dalnevia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalnevia.R;
import com.dalnevia.activities.MainActivity;
import com.dalnevia.models.Message;
import com.dalnevia.utils.VoxLog;

/**
 * Pops up a server message: its title, its text, an optional action button that opens the action
 * url, and a close button. A message that is not dismissable has no close button and cannot be
 * cancelled, so it stays until the app is left.
 */
public class ViewDialog {

    public void showMessage(Message message, Activity activity) {
        // A missing or closing activity has no window to show the dialog in.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || message == null || message.content == null) {
            return;
        }

        final Message.MessageContent content = message.content;
        // A missing flag counts as not dismissable.
        final boolean dismissable = Boolean.TRUE.equals(content.dismissable);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When not cancellable, back and taps outside do not close the dialog.
        dialog.setCancelable(dismissable);
        dialog.setContentView(R.layout.fragment_message_view);

        ((TextView) dialog.findViewById(R.id.text_title)).setText(content.title);
        ((TextView) dialog.findViewById(R.id.text_dialog)).setText(content.text);

        Button actionButton = dialog.findViewById(R.id.btn_dialog);
        final Message.MessageAction action = content.action;
        // The button shows only for a non-empty url; its text may still be null.
        if (action != null && action.url != null && !action.url.isEmpty()) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(action.text);
            actionButton.setOnClickListener(v -> {
                // A message that is not dismissable stays up behind the opened link.
                if (dismissable) {
                    dialog.dismiss();
                }
                open(activity, Uri.parse(action.url));
            });
        } else {
            actionButton.setVisibility(View.GONE);
        }

        View closeButton = dialog.findViewById(R.id.popover_close);
        // The close button is the only way to close a dismissable dialog besides back or outside
        // taps.
        closeButton.setVisibility(dismissable ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * In the main screen the url is routed as an app link, which opens the app's own screen for it
     * or the browser for any other link; elsewhere it goes straight to the browser.
     */
    private void open(Activity activity, Uri uri) {
        if (activity instanceof MainActivity) {
            // MainActivity clears its intent after reading the offers extras, and app links are
            // read from the intent's data.
            if (activity.getIntent() == null) {
                // A null intent is replaced by an empty one so the url can be set as its data.
                activity.setIntent(new Intent());
            }
            activity.getIntent().setData(uri);
            ((MainActivity) activity).handleAppLink();
        } else {
            try {
                // With no browser the link is only logged.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                VoxLog.exceptionLog(e);
            }
        }
    }
}
