/*
 * Builds an AlertDialog only from values stored in the fragment's arguments, so a dialog the
 * framework recreates shows the same content. newInstance stores the icon name, title,
 * description, button flag and labels; setDetailMessage adds a detail line to that same bundle.
 * The buttons have null listeners, so a click only dismisses.
 */
package com.fendabex.adiscope.core.offerwall.adv.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.core.util.ResourceUtils;

/**
 * The advanced offerwall's message dialog: an icon (a drawable named by the caller, none for ""),
 * a title, a description and a detail line. With showButtons it offers the inquiry and back
 * buttons, otherwise one OK button; every button closes it.
 */
public class OfferwallDialog extends DialogFragment {

    public static OfferwallDialog newInstance(String icon, String title, String description,
            boolean showButtons, String inquiry, String back) {
        OfferwallDialog f = new OfferwallDialog();
        Bundle args = new Bundle();
        args.putString("icon", icon);
        args.putString("title", title);
        args.putString("description", description);
        args.putBoolean("showButtons", showButtons);
        args.putString("inquiry", inquiry);
        args.putString("back", back);
        f.setArguments(args);
        return f;
    }

    public static OfferwallDialog newInstance(String icon, String title, String description) {
        // The short form turns the buttons off, so its empty labels are never read.
        return newInstance(icon, title, description, false, "", "");
    }

    /** A line shown under the description, e.g. an error code. */
    public void setDetailMessage(String detail) {
        // Writes into the arguments, so it must follow newInstance and come before onCreateDialog
        // to show.
        getArguments().putString("detail", detail);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = args.getString("description");
        // The detail alone becomes the message when the description is empty; otherwise they are
        // joined by a newline, so "Failed" and "code 3" give "Failed\ncode 3".
        if (!TextUtils.isEmpty(args.getString("detail"))) {
            message = TextUtils.isEmpty(message) ? args.getString("detail") : message + "\n" + args.getString("detail");
        }

        // An unknown icon name resolves to 0, which AlertDialog treats as no icon.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(ResourceUtils.getDrawableId(getActivity(), args.getString("icon")))
                .setTitle(args.getString("title"))
                .setMessage(message);
        if (args.getBoolean("showButtons")) {
            builder.setPositiveButton(args.getString("inquiry"), null)
                    .setNegativeButton(args.getString("back"), null);
        } else {
            // Without showButtons there is only the platform's OK label.
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }
}
