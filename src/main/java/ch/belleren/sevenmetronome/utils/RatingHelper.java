package ch.belleren.sevenmetronome.utils;

import androidx.fragment.app.FragmentManager;

import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.view.RateDialogFragment;

/**
 * finds out when to display the {@link ch.belleren.sevenmetronome.view.RateDialogFragment} demanding a user rating for the app
 */
public final class RatingHelper {

    public static final RatingHelper instance = new RatingHelper();

    private RatingHelper() {
    }

    private void showRatingDialog(FragmentManager manager) {
        new RateDialogFragment().show(manager, "DialogRating");
    }

    public void showIfDue(FragmentManager manager) {
        if (Preferences.INSTANCE.isAppRateNeverAgain())
            return;

        // Every call counts as one launch and is stored at once, so calling this more than once
        // per app start makes the dialog due sooner.
        long launchCount = Preferences.INSTANCE.getAppRateLaunchCount();
        launchCount += 1;
        Preferences.INSTANCE.putLong("APP_RATE_LAUNCH_COUNT", launchCount);

        // Get date of first launch
        long firstLaunchDate = Preferences.INSTANCE.getFirstLaunchDate();
        // Zero means no date was stored yet, so the first call records the current time as the
        // first launch.
        if (firstLaunchDate == 0) {
            firstLaunchDate = System.currentTimeMillis();
            Preferences.INSTANCE.putLong("FIRST_LAUNCH_DATE", firstLaunchDate);
        }

        // at least 10 launches and 5 days (in milliseconds) since the first launch
        if (launchCount >= 10) {
            // 432000000 ms is 5 days (5 × 24 × 60 × 60 × 1000). Once both limits are met, the
            // dialog shows on every call until the never-again flag is set.
            if (System.currentTimeMillis() >= firstLaunchDate + 432000000) {
                showRatingDialog(manager);
            }
        }
    }
}
