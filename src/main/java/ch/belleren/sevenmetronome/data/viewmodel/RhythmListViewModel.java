/*
 * Exposes the names of all stored bars as LiveData for a list screen to observe. The query is
 * requested from the app-wide repository once, when the view model is built, and getNames returns
 * that same LiveData on every call.
 */
package ch.belleren.sevenmetronome.data.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import ch.belleren.sevenmetronome.data.BarRepository;
import ch.belleren.sevenmetronome.utils.App;

import java.util.List;

public final class RhythmListViewModel extends AndroidViewModel {

    private final BarRepository repository = App.Companion.getRepository();

    private final LiveData<List<String>> names = repository.getAllBarNames();

    public RhythmListViewModel(Application app) {
        super(app);
    }

    public final LiveData<List<String>> getNames() {
        return names;
    }

}
