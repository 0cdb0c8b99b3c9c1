/*
 * Supplies the starter bars by parsing three JSON string resources with BarJsonParser, in the
 * order bar 1, bar 2, bar 3.
 */
package ch.belleren.sevenmetronome.data;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.data.bar.Bar;
import ch.belleren.sevenmetronome.utils.App;

import java.util.ArrayList;
import java.util.List;

public final class DefaultBars {
    public static final DefaultBars INSTANCE = new DefaultBars();

    public final List<Bar> getDefaultBars() {
        // Each call reads the resources again and parses fresh Bar objects, so callers may change
        // the list freely.
        ArrayList<Bar> bars = new ArrayList<>(6);

        String barAString = App.Companion.getAppContext().getString(
            R.string.json_bar_1
        );
        bars.add(BarJsonParser.INSTANCE.parseBar(barAString));
        String barBString = App.Companion.getAppContext().getString(R.string.json_bar_2);
        bars.add(BarJsonParser.INSTANCE.parseBar(barBString));
        String barCString = App.Companion.getAppContext().getString(R.string.json_bar_3);
        bars.add(BarJsonParser.INSTANCE.parseBar(barCString));

        return bars;
    }

    private DefaultBars() {}
}
