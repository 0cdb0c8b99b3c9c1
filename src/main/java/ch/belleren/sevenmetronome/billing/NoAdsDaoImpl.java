/*
 * Room implementation of NoAdsDao over the no_ads table. observe builds LiveData whose query
 * reruns each time the invalidation tracker reports a change to no_ads. insert writes one row
 * inside its own transaction, and insertItems routes a batch through insert within one outer
 * transaction.
 */
package ch.belleren.sevenmetronome.billing;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.concurrent.Callable;

public final class NoAdsDaoImpl implements NoAdsDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<NoAds> insertionAdapter;

    @Override
    public LiveData<NoAds> observe() {
        // LIMIT 1 returns at most one row; while every NoAds keeps the default value of 1, INSERT
        // OR REPLACE leaves only that row anyway.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM no_ads LIMIT 1", 0);
        String[] tables = new String[]{"no_ads"};
        final Callable<NoAds> callable = new Callable<NoAds>() {
            @Override
            public NoAds call() {
                NoAds result;
                found: {
                    // The cursor is closed in finally on both paths: when a row is found, the code
                    // breaks out to the outer return, and when the table is empty it returns null,
                    // which the LiveData emits as its value.
                    Cursor cursor = DBUtil.query(NoAdsDaoImpl.this.database, query, false);

                    try {
                        int entitledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entitled");
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        if (cursor.moveToFirst()) {
                            // The flag is stored as an integer, so any nonzero value reads as
                            // entitled; the id column is copied back into value so the object
                            // round-trips.
                            boolean entitled = cursor.getInt(entitledIndex) != 0;
                            result = new NoAds(entitled);
                            result.setValue(cursor.getInt(idIndex));
                            break found;
                        }

                        result = null;
                    } finally {
                        cursor.close();
                    }

                    return result;
                }

                return result;
            }

            @Override
            protected void finalize() {
                // Returns the pooled query only when the callable is garbage-collected, because
                // the LiveData may run the query many times until then.
                query.release();
            }
        };
        return this.database.getInvalidationTracker().createLiveData(tables, false, callable);
    }

    @Override
    public Object insertItems(final BillingItem[] items, final Continuation<? super Unit> continuation) {
        // Delegates to the shared default loop and passes this DAO, so each NoAds item goes
        // through insert below. Without room-ktx the transaction runs on the calling thread, which
        // must not be the main thread; it never suspends.
        return this.database.runInTransaction(new Callable<Object>() {
            @Override
            public Object call() {
                return NoAdsDao.DefaultImpls.insertItems(NoAdsDaoImpl.this, items, continuation);
            }
        });
    }

    @Override
    public void insert(NoAds noAds) {
        // Throws when called from a coroutine that inherited a suspending transaction's context,
        // where blocking DAO writes are not allowed.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        // setTransactionSuccessful() is reached only when the write didn't throw, and endTransaction()
        // always runs; keep this order.
        try {
            this.insertionAdapter.insert(noAds);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public NoAdsDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<NoAds>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE turns a second insert with the same id into an overwrite, so the
                // entitlement is updated in place instead of failing on the primary key.
                return "INSERT OR REPLACE INTO `no_ads`(`entitled`,`id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NoAds entity) {
                stmt.bindLong(1, (long)(entity.isEntitled() ? 1 : 0));
                // value becomes the primary key; with the BillingItem default, id is 1.
                stmt.bindLong(2, (long)entity.getValue());
            }
        };
        new EntityDeletionOrUpdateAdapter<NoAds>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `no_ads` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NoAds entity) {
                stmt.bindLong(1, (long)entity.getValue());
            }
        };
        new EntityDeletionOrUpdateAdapter<NoAds>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `no_ads` SET `entitled` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NoAds entity) {
                stmt.bindLong(1, (long)(entity.isEntitled() ? 1 : 0));
                stmt.bindLong(2, (long)entity.getValue());
                stmt.bindLong(3, (long)entity.getValue());
            }
        };
    }
}
