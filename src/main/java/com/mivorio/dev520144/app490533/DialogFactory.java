package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Dialog 0 of every screen: About, whose message links to the app's store page.
 */
final class DialogFactory {

    static Dialog createDialog(Activity activity) {
        // The sublink is appended to the market scheme, which the store app opens.
        String storeLink = "market://" + activity.getString(R.string.Market62521_sublink);
        return new AlertDialog.Builder(activity)
            .setTitle(R.string.app_name)
            .setMessage(Html.fromHtml(activity.getString(R.string.about_text, storeLink)))
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }

    /**
     * Makes the link in the message clickable; the message view exists once the dialog is
     * created, before it is shown.
     */
    static void prepareDialog(Dialog dialog) {
        // android.R.id.message is the AlertDialog's message view. Without a LinkMovementMethod the
        // link from Html.fromHtml would show but not react to taps.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
