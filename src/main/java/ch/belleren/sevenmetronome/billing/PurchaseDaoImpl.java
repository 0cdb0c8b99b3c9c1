/*
 * Stores purchases in purchase_table through a Room insertion adapter. The adapter binds the
 * single data column from PurchaseKeys, and each insert path runs in its own database transaction.
 * insert(Purchase) wraps the purchase in a CachedPurchase, and insertAll runs the interface's
 * default body inside one outer transaction.
 */
package ch.belleren.sevenmetronome.billing;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.billingclient.api.Purchase;

/**
 * Writes purchases into purchase_table. The data column holds the purchase as PurchaseKeys gives
 * it; the id is generated.
 */
public final class PurchaseDaoImpl implements PurchaseDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<CachedPurchase> insertionAdapter;
    /**
     * Shared by every bind call the adapter makes.
     */
    private final PurchaseKeys purchaseKeys = new PurchaseKeys();

    @Override
    public void insert(CachedPurchase purchase) {
        // Fails fast when called inside a suspending Room transaction, which this blocking insert
        // cannot join.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(purchase);
            this.database.setTransactionSuccessful();
        } finally {
            // If insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the
            // row back.
            this.database.endTransaction();
        }
    }

    @Override
    public void insert(Purchase purchase) {
        insert(new CachedPurchase(purchase));
    }

    @Override
    public void insertAll(Purchase... purchases) {
        this.database.beginTransaction();

        // The interface's default body runs inside one transaction.
        try {
            PurchaseDao.DefaultImpls.insertAll(this, purchases);
            // If any item fails, this line is not reached, so the whole batch rolls back together.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public PurchaseDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<CachedPurchase>(database) {
            @Override
            public String createQuery() {
                // The id column is left out so SQLite generates it, and a constraint conflict
                // aborts the statement with an exception.
                return "INSERT OR ABORT INTO `purchase_table`(`data`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CachedPurchase entity) {
                // Index 1 is the single placeholder in the query above.
                stmt.bindString(1, purchaseKeys.purchaseKey(entity.getPurchase()));
            }
        };
    }
}
