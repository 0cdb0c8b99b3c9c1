package ch.belleren.sevenmetronome.billing;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.p;

import f.r;

import java.util.concurrent.Callable;

public final class NoAdsDaoImpl implements NoAdsDao {
    private final androidx.room.l database;
    private final androidx.room.e_2<NoAds> insertionAdapter;

    @Override
    public LiveData<NoAds> observe() {
        // Only the first row is read. An empty table yields null.
        final p query = p.b("SELECT * FROM no_ads LIMIT 1", 0);
        String[] tables = new String[]{"no_ads"};
        final Callable<NoAds> callable = new Callable<NoAds>() {
            @Override
            public NoAds call() {
                NoAds result;
                found: {
                    Cursor cursor = androidx.room.v.b_2.a(NoAdsDaoImpl.this.database, query, false);

                    try {
                        int entitledIndex = androidx.room.v.a_2.a(cursor, "entitled");
                        int idIndex = androidx.room.v.a_2.a(cursor, "id");
                        if (cursor.moveToFirst()) {
                            // Any non-zero value reads as true, which matches the 1 or 0 that
                            // insert writes.
                            boolean entitled = cursor.getInt(entitledIndex) != 0;
                            result = new NoAds(entitled);
                            // The id goes back into value because the NoAds constructor doesn't
                            // take it.
                            result.setValue(cursor.getInt(idIndex));
                            break found;
                        }

                        result = null;
                    } finally {
                        // Closed in finally, so the cursor is released even when reading a column
                        // throws.
                        cursor.close();
                    }

                    return result;
                }

                return result;
            }

            @Override
            protected void finalize() {
                query.b();
            }
        };
        return this.database.h().a(tables, false, callable);
    }

    @Override
    public Object insertItems(final BillingItem[] items, f.v.c_2<? super r> continuation) {
        // Delegates to the shared default loop and passes this DAO, so each NoAds item goes
        // through insert below.
        return androidx.room.m.a(this.database, new f.y.c.b_2<f.v.c_2<? super r>, Object>() {
            @Override
            public Object a(f.v.c_2<? super r> innerContinuation) {
                return NoAdsDao.DefaultImpls.insertItems(NoAdsDaoImpl.this, items, innerContinuation);
            }
        }, continuation);
    }

    @Override
    public void insert(NoAds noAds) {
        this.database.b();
        this.database.c();

        // o() is reached only when the write didn't throw, and e() always runs; keep this order.
        try {
            this.insertionAdapter.a(noAds);
            this.database.o();
        } finally {
            this.database.e();
        }
    }

    public NoAdsDaoImpl(androidx.room.l database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.e_2<NoAds>(database) {
            @Override
            public String c() {
                // A row with the same id is overwritten instead of causing a failure.
                return "INSERT OR REPLACE INTO `no_ads`(`entitled`,`id`) VALUES (?,?)";
            }

            @Override
            public void a(b.p.a.f_2 stmt, NoAds entity) {
                // The boolean is stored as 1 or 0. The id is the item's value.
                stmt.a(1, (long)(entity.isEntitled() ? 1 : 0));
                stmt.a(2, (long)entity.getValue());
            }
        };
        new androidx.room.d_2<NoAds>(database) {
            @Override
            public String c() {
                return "DELETE FROM `no_ads` WHERE `id` = ?";
            }

            @Override
            public void a(b.p.a.f_2 stmt, NoAds entity) {
                stmt.a(1, (long)entity.getValue());
            }
        };
        new androidx.room.d_2<NoAds>(database) {
            @Override
            public String c() {
                return "UPDATE OR ABORT `no_ads` SET `entitled` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void a(b.p.a.f_2 stmt, NoAds entity) {
                stmt.a(1, (long)(entity.isEntitled() ? 1 : 0));
                stmt.a(2, (long)entity.getValue());
                stmt.a(3, (long)entity.getValue());
            }
        };
    }
}
