package ch.belleren.sevenmetronome.billing;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.p;

import java.util.concurrent.Callable;

/**
 * DAO over the NoAdsSkuDetails table, with both reads and writes keyed by sku.
 */
public final class NoAdsSkuDetailsDaoImpl implements SkuDetailsDao {
    private final androidx.room.l database;
    private final androidx.room.e_2<NoAdsSkuDetails> insertionAdapter;

    @Override
    public LiveData<NoAdsSkuDetails> observe() {
        // Only rows whose type is 'inapp' are observed. Rows with a NULL or any other type are
        // never returned, and no match yields null.
        final p query = p.b("SELECT * FROM NoAdsSkuDetails WHERE type = 'inapp'", 0);
        String[] tables = new String[]{"NoAdsSkuDetails"};
        final Callable<NoAdsSkuDetails> callable = new Callable<NoAdsSkuDetails>() {
            @Override
            public NoAdsSkuDetails call() {
                NoAdsSkuDetails result;
                found: {
                    Cursor cursor = androidx.room.v.b_2.a(NoAdsSkuDetailsDaoImpl.this.database, query, false);

                    try {
                        int skuIndex = androidx.room.v.a_2.a(cursor, "sku");
                        int typeIndex = androidx.room.v.a_2.a(cursor, "type");
                        int priceIndex = androidx.room.v.a_2.a(cursor, "price");
                        int titleIndex = androidx.room.v.a_2.a(cursor, "title");
                        int descriptionIndex = androidx.room.v.a_2.a(cursor, "description");
                        int originalJsonIndex = androidx.room.v.a_2.a(cursor, "originalJson");
                        // With several matching rows only one is used; no ORDER BY fixes which
                        // one.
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
                        // Closed in finally, so the cursor is released even if a read throws.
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
    public com.android.billingclient.api.m insertPurchase(com.android.billingclient.api.m purchase) {
        this.database.c();

        // The interface's default body runs between c() and e(). o() is reached only if that body
        // returned normally.
        try {
            SkuDetailsDao.DefaultImpls.insertPurchase(this, purchase);
            this.database.o();
        } finally {
            this.database.e();
        }

        // Returns the same object it was given.
        return purchase;
    }

    @Override
    public void insert(NoAdsSkuDetails noAdsSkuDetails) {
        this.database.b();
        this.database.c();

        // Same bracket as above: o() only after a normal write, and e() always.
        try {
            this.insertionAdapter.a(noAdsSkuDetails);
            this.database.o();
        } finally {
            this.database.e();
        }
    }

    @Override
    public void deleteBySku(String sku) {
        this.database.c();

        // Same bracket: the default body, then o() only on success, then e() in any case.
        try {
            SkuDetailsDao.DefaultImpls.deleteBySku(this, sku);
            this.database.o();
        } finally {
            this.database.e();
        }
    }

    public NoAdsSkuDetailsDaoImpl(androidx.room.l database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.e_2<NoAdsSkuDetails>(database) {
            @Override
            public String c() {
                // Rows are replaced by sku, so saving a product's details again overwrites the
                // stored ones.
                return "INSERT OR REPLACE INTO `NoAdsSkuDetails`(`sku`,`type`,`price`,`title`,`description`,`originalJson`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void a(b.p.a.f_2 stmt, NoAdsSkuDetails entity) {
                // Positions follow the column order of the INSERT, and each null is bound
                // explicitly. A null sku is still rejected by the NOT NULL key column.
                if(entity.getSku() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, entity.getSku());
                }

                if(entity.getType() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, entity.getType());
                }

                if(entity.getPrice() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, entity.getPrice());
                }

                if(entity.getTitle() == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, entity.getTitle());
                }

                if(entity.getDescription() == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, entity.getDescription());
                }

                if(entity.getOriginalJson() == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, entity.getOriginalJson());
                }

            }
        };
    }
}
