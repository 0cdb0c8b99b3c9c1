package ch.belleren.sevenmetronome.utils;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import ch.belleren.sevenmetronome.R;

/**
 * tint the icon menu depending on whether we currently use the dark or the light theme
 */
public final class MenuIconTinter {

    public static final MenuIconTinter instance = new MenuIconTinter();

    private MenuIconTinter() {
    }

    /**
     * @return light color in case we use the dark theme of the app and vice versa.
     */
    private int getDimmedColor() {
        // Uses the 30%-alpha color variants, applied by tintItem().
        if (App.Companion.isDarkTheme())
            return (ContextCompat.getColor(App.Companion.getAppContext(), R.color.almostWhite30Alpha));
        else
            return (ContextCompat.getColor(App.Companion.getAppContext(), R.color.grey30Alpha));
    }

    /**
     * sets the <code>tint</code> of a menu item's icon
     */
    private void setIconTint(MenuItem item, int color) {
        // Wrapping through DrawableCompat lets setTint work on older API levels too.
        Drawable drawable = DrawableCompat.wrap(item.getIcon());

        DrawableCompat.setTint(drawable, color);
        // The wrapped drawable is set back on the item so the tint shows.
        item.setIcon(drawable);
    }

    /**
     * @return light color in case we use the dark theme of the app and vice versa.
     */
    private int getTintColor() {
        // tint in white or dark-grey depending on the current theme
        if (App.Companion.isDarkTheme())
            return (ContextCompat.getColor(App.Companion.getAppContext(), R.color.almostWhite));
        else
            return (ContextCompat.getColor(App.Companion.getAppContext(), R.color.grey));
    }

    /**
     * applies the right color tint on the given menu item
     */
    private void applyTint(MenuItem menuItem) {
        setIconTint(menuItem, getTintColor());
    }

    /**
     * applies the right color tint on the given menu
     */
    public void tintMenu(Menu menu) {
        // Only top-level items are tinted; submenus are not traversed.
        int num = menu.size();

        for (int i = 0; i < num; i++) {
            MenuItem menuItem = menu.getItem(i);
            applyTint(menuItem);
        }
    }

    /**
     * applies the dimmed color tint on the given menu item
     */
    public void tintItem(MenuItem menuItem) {
        // Replaces any tint set by tintMenu(), so call this after tintMenu() for items that should
        // look dimmed.
        setIconTint(menuItem, getDimmedColor());
    }
}
