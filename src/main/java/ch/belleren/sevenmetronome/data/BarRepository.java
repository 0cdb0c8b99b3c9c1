/*
 * Gives the app one access point to stored bars, delegating each query and write to the database's
 * BarDao. The bar list is exposed through a MediatorLiveData that forwards DAO updates only after
 * the database reports it has been created. The coroutine-style methods pass their continuation
 * straight through to the DAO's suspend functions.
 */
package ch.belleren.sevenmetronome.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.data.bar.Bar;
import ch.belleren.sevenmetronome.data.dao.BarDao;
import ch.belleren.sevenmetronome.utils.App;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BarRepository {
    public static final Companion Companion = new Companion();

    private static BarRepository instance;

    private final AppDatabase database;
    private final MediatorLiveData<List<Bar>> bars;

    public static final class Companion {
        /**
         * Only the first call's database is used; later calls return the existing repository and
         * ignore their argument.
         */
        public final BarRepository getInstance(AppDatabase database) {
            Intrinsics.checkNotNullParameter(database, "database");
            if (BarRepository.instance == null) {
                synchronized (BarRepository.class) {
                    if (BarRepository.instance == null) {
                        BarRepository.instance = new BarRepository(database);
                    }
                }
            }
            BarRepository barRepository = BarRepository.instance;
            if (barRepository != null) {
                return barRepository;
            }
            Intrinsics.throwNpe();
            throw null;
        }

        private Companion() {
        }
    }

    public static BarRepository getInstance(AppDatabase database) {
        return Companion.getInstance(database);
    }

    private BarRepository(AppDatabase database) {
        this.database = database;
        this.bars = new MediatorLiveData<>();
        this.bars.addSource(
                this.database.barDao().getAllBars(),
                new Observer<List<Bar>>() {
                    @Override
                    public final void onChanged(List<Bar> list) {
                        // Updates that arrive while the database's created value is still null are
                        // dropped, not queued, so observers get nothing until a later DAO
                        // emission.
                        if (BarRepository.this.database.getCreated().getValue() != null) {
                            BarRepository.this.bars.setValue(list);
                        }
                    }
                });
    }

    /**
     * The DAO source is only observed while this LiveData has active observers.
     */
    public final LiveData<List<Bar>> getBars() {
        return this.bars;
    }

    /**
     * Returns the Bar or, by coroutine convention, a suspension marker when the lookup has not yet
     * finished.
     */
    public final /* suspend */ Object getBarById(int id, Continuation<? super Bar> continuation) {
        return this.database.barDao().findById(id, continuation);
    }

    public final /* suspend */ Object updateBar(Bar bar, Continuation<? super Unit> continuation) {
        return this.database.barDao().update(bar, continuation);
    }

    /**
     * Builds a LIKE pattern by appending %, so a prefix of Bar would match Bar, Bar 2 and
     * Barcarolle; any % or _ inside the prefix also acts as a wildcard.
     */
    public final /* suspend */ Object getInitialBarNames(Continuation<? super String[]> continuation) {
        String prefix = App.Companion.getAppContext().getString(R.string.initial_bar_name);
        Intrinsics.checkNotNullExpressionValue(prefix, "App.appContext.getString\u2026.string.initial_bar_name)");
        BarDao barDao = this.database.barDao();
        return barDao.findNamesLike(prefix + "%", continuation);
    }

    /**
     * Uses the same pattern rule as getInitialBarNames with a caller-given prefix; an empty prefix
     * matches every name.
     */
    public final /* suspend */ Object getBarNamesStartingWith(String prefix, Continuation<? super String[]> continuation) {
        return this.database.barDao().findNamesLike(prefix + "%", continuation);
    }

    public final LiveData<List<String>> getAllBarNames() {
        return this.database.barDao().getBarNames();
    }

    public final /* suspend */ Object insertBar(Bar bar, Continuation<? super Long> continuation) {
        return this.database.barDao().insert(bar, continuation);
    }

    public final /* suspend */ Object deleteBar(Bar bar, Continuation<? super Unit> continuation) {
        return this.database.barDao().delete(bar, continuation);
    }
}
