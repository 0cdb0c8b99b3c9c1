/*
 * Builds the Credits dialog by inflating a layout and filling two text views with HTML-formatted
 * credit strings from resources. It then shows them in a titled AlertDialog. Without an activity
 * the view is null, both text updates are skipped, and the dialog carries only its title.
 */
package ch.belleren.sevenmetronome.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import ch.belleren.sevenmetronome.R;

public final class CreditsDialogFragment extends DialogFragment {
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = this.getActivity();
        LayoutInflater inflater = activity != null ? activity.getLayoutInflater() : null;
        View view;
        if (inflater != null) {
            view = inflater.inflate(R.layout.dialog_credits, null);
        } else {
            view = null;
        }

        TextView bachCredit;
        if (view != null) {
            bachCredit = view.findViewById(R.id.bach_credit);
        } else {
            bachCredit = null;
        }

        TextView soundsCredits;
        if (view != null) {
            soundsCredits = view.findViewById(R.id.sounds_credits);
        } else {
            soundsCredits = null;
        }

        if (bachCredit != null) {
            // Flag 0 is the legacy HTML mode, so markup in the string resource is shown as styled
            // text rather than raw tags.
            bachCredit.setText(HtmlCompat.fromHtml(this.getString(R.string.bach_font_family_credits), 0));
        }

        if (soundsCredits != null) {
            soundsCredits.setText(HtmlCompat.fromHtml(this.getString(R.string.sounds_credits_pascal), 0));
        }

        // Throws if the fragment is not attached to a context.
        Context context = Objects.requireNonNull(this.getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.credits_dialog_title);
        builder.setView(view);
        return builder.create();
    }
}
