/*
 * Room implementation of SkuDetailsDao over the NoAdsSkuDetails table. observe emits the first
 * stored details of type inapp, or null, and reruns whenever the table changes. insert and delete
 * write single rows inside their own transactions, while insertPurchase and deleteBySku run the
 * interface's default bodies inside a transaction.
 */
package ch.belleren.sevenmetronome.billing;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class NoAdsSkuDetailsDaoImpl implements SkuDetailsDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<NoAdsSkuDetails> insertionAdapter;

    @Override
    public LiveData<NoAdsSkuDetails> observe() {
        // The filter is applied in SQL, so rows whose type is null or not 'inapp' never appear;
        // when several rows match, only the first row the cursor returns is used.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM NoAdsSkuDetails WHERE type = 'inapp'", 0);
        String[] tables = new String[]{"NoAdsSkuDetails"};
        final Callable<NoAdsSkuDetails> callable = new Callable<NoAdsSkuDetails>() {
            @Override
            public NoAdsSkuDetails call() {
                NoAdsSkuDetails result;
                found: {
                    // The cursor is closed in finally whether a row is mapped or null is returned;
                    // columns are looked up by name, so a missing column throws instead of mapping
                    // the wrong data.
                    Cursor cursor = DBUtil.query(NoAdsSkuDetailsDaoImpl.this.database, query, false);

                    try {
                        int skuIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sku");
                        int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        int priceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "price");
                        int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                        int originalJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalJson");
                        // Strings are taken exactly as stored, so a null column becomes a null
                        // field in the object.
                        if (cursor.moveToFirst()) {
                            String sku = cursor.getString(skuIndex);
                            String type = cursor.getString(typeIndex);
                            String price = cursor.getString(priceIndex);
                            String title = cursor.getString(titleIndex);
                            String description = cursor.getString(descriptionIndex);
                            String originalJson = cursor.getString(originalJsonIndex);
                            result = new NoAdsSkuDetails(sku, type, price, title, description, originalJson);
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
                // Releases the pooled query only when the callable is collected, because the
                // LiveData may run the query again on each change.
                query.release();
            }
        };
        return this.database.getInvalidationTracker().createLiveData(tables, false, callable);
    }

    @Override
    public com.android.billingclient.api.SkuDetails insertPurchase(com.android.billingclient.api.SkuDetails purchase) {
        // The same object that was passed in is returned, once the transaction has ended without
        // an exception.
        this.database.beginTransaction();

        // The interface's default body runs between beginTransaction() and endTransaction().
        // setTransactionSuccessful() is reached only if that body returned normally.
        try {
            SkuDetailsDao.DefaultImpls.insertPurchase(this, purchase);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return purchase;
    }

    @Override
    public void insert(NoAdsSkuDetails noAdsSkuDetails) {
        // Throws when reached from a coroutine holding a suspending transaction's context, where
        // blocking DAO calls are not allowed.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        // Same bracket as above: setTransactionSuccessful() only after a normal write, and
        // endTransaction() always.
        try {
            // INSERT OR REPLACE keyed on sku overwrites earlier details for the same product. A
            // null sku violates NOT NULL, so the exception skips setTransactionSuccessful and
            // nothing is written.
            this.insertionAdapter.insert(noAdsSkuDetails);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteBySku(String sku) {
        this.database.beginTransaction();

        // Same bracket: the default body, then setTransactionSuccessful() only on success, then
        // endTransaction() in any case.
        try {
            SkuDetailsDao.DefaultImpls.deleteBySku(this, sku);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(String sku) {
        this.database.assertNotSuspendingTransaction();
        // Deletes by primary key, so at most one row is removed; a sku with no row changes nothing
        // and the transaction still commits.
        SupportSQLiteStatement stmt = this.database.compileStatement("DELETE FROM `NoAdsSkuDetails` WHERE `sku` = ?");
        stmt.bindString(1, sku);
        // The statement is compiled and bound before the transaction begins; only its execution
        // runs inside the transaction.
        this.database.beginTransaction();

        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public NoAdsSkuDetailsDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<NoAdsSkuDetails>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `NoAdsSkuDetails`(`sku`,`type`,`price`,`title`,`description`,`originalJson`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NoAdsSkuDetails entity) {
                // Each nullable getter is bound with bindNull or bindString at positions 1 to 6,
                // matching the column order in createQuery.
                if(entity.getSku() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getSku());
                }

                if(entity.getType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getType());
                }

                if(entity.getPrice() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getPrice());
                }

                if(entity.getTitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getTitle());
                }

                if(entity.getDescription() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.getDescription());
                }

                if(entity.getOriginalJson() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getOriginalJson());
                }

            }
        };
    }
}
