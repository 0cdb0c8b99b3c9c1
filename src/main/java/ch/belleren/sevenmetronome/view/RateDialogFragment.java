/*
 * Shows the rate-this-app prompt with three buttons and records the answer in Preferences. Neutral
 * overwrites FIRST_LAUNCH_DATE with the current time. Negative and positive both store
 * APP_RATE_NEVER_AGAIN as true. Positive then opens the app's store listing, first through a
 * market URI and, failing that, through a web link from resources.
 */
package ch.belleren.sevenmetronome.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.data.Preferences;

import java.util.Objects;

/**
 * The fragment is its own click listener, so all three buttons go through the single switch in
 * onClick.
 */
public final class RateDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = Objects.requireNonNull(this.getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rate_dialog_title);
        builder.setMessage(R.string.rate_dialog_text);
        builder.setPositiveButton(R.string.rate_dialog_positive, this);
        builder.setNegativeButton(R.string.rate_dialog_negative, this);
        builder.setNeutralButton(R.string.rate_dialog_neutral, this);
        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
        case DialogInterface.BUTTON_NEUTRAL:
            // Neutral: ask again later
            Preferences.INSTANCE.putLong("FIRST_LAUNCH_DATE", System.currentTimeMillis());
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            Preferences.INSTANCE.putBoolean("APP_RATE_NEVER_AGAIN", true);
            break;
        case DialogInterface.BUTTON_POSITIVE:
            // The flag is written before the store is opened, so it is set even when no activity
            // can show the listing.
            Preferences.INSTANCE.putBoolean("APP_RATE_NEVER_AGAIN", true);
            StringBuilder marketLink = new StringBuilder().append("market://details?id=");
            Context context = Objects.requireNonNull(this.getContext());
            Uri uri = Uri.parse(marketLink.append(context.getPackageName()).toString());
            try {
                this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                // No app handles the market scheme: the same listing opens on the web.
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_link))));
            }
        }

    }
}
