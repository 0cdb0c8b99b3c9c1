package ch.belleren.sevenmetronome.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import ch.belleren.sevenmetronome.R;

public final class AboutDialogFragment extends DialogFragment {
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = this.getActivity();
        LayoutInflater inflater = activity != null ? activity.getLayoutInflater() : null;
        View view;
        if (inflater != null) {
            // A null parent is passed because AlertDialog attaches the view itself, so no layout
            // params from a parent are applied.
            view = inflater.inflate(R.layout.dialog_about, null);
        } else {
            view = null;
        }

        TextView copyrightText;
        if (view != null) {
            copyrightText = view.findViewById(R.id.copyright_text);
        } else {
            copyrightText = null;
        }

        // The year follows the device clock each time the dialog is built.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String prefix = this.getResources().getString(R.string.copyright_symbol) + " " + year + " ";
        StringBuilder copyrightBuilder = new StringBuilder().append(prefix);
        Locale locale = Locale.getDefault();
        String holder;
        if ("hu".equals(locale.getLanguage())) {
            holder = "Minta J\u00e1nos";
        } else {
            holder = this.getResources().getString(R.string.copyright_holder);
        }

        String copyright = copyrightBuilder.append(holder).toString();
        if (copyrightText != null) {
            copyrightText.setText(copyright);
        }

        TextView versionText;
        if (view != null) {
            versionText = view.findViewById(R.id.about_version_id);
        } else {
            versionText = null;
        }

        // This placeholder is what the version line shows when the lookup throws
        // NameNotFoundException.
        String versionName = "can't find out";
        try {
            Activity packageActivity = this.getActivity();
            PackageManager packageManager = packageActivity != null ? packageActivity.getPackageManager() : null;
            PackageInfo packageInfo = null;
            if (packageManager != null) {
                Activity nameActivity = this.getActivity();
                String packageName = nameActivity != null ? nameActivity.getPackageName() : null;
                // Flags 0 asks for the basic package info only. requireNonNull turns a missing
                // package name into a NullPointerException, which this catch does not handle; the
                // finally block still runs first.
                packageInfo = packageManager.getPackageInfo(Objects.requireNonNull(packageName), 0);
            }
            versionName = Objects.requireNonNull(packageInfo).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DialogAbout", Objects.requireNonNull(e.getMessage()));
        } finally {
            // The version line is shown even when the lookup fails
            String version = String.format(this.getString(R.string.version_number), versionName);
            if (versionText != null) {
                versionText.setText(version);
            }
        }

        // Throws if the fragment is no longer attached to a context.
        Context context = Objects.requireNonNull(this.getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        return builder.create();
    }
}
