package ch.belleren.sevenmetronome.billing;

import androidx.room.o;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database over purchase_table, no_ads and NoAdsSkuDetails. Each DAO is created lazily,
 * at most once per database object.
 */
public final class LocalBillingDb_Impl extends LocalBillingDb {
  private volatile PurchaseDao purchaseDao;

  private volatile NoAdsDao noAdsDao;

  private volatile SkuDetailsDao skuDetailsDao;

  @Override
  protected b.p.a.c_2 a(androidx.room.c_2 configuration) {
    final o _openCallback = new o(configuration, new o.a_2(1) {
      @Override
      public void a(b.p.a.b_2 _db) {
        // Each stored purchase gets a generated id; data must not be NULL.
        _db.a("CREATE TABLE IF NOT EXISTS `purchase_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL)");
        // no_ads is keyed by id, so writing the same id replaces that row instead of adding one.
        _db.a("CREATE TABLE IF NOT EXISTS `no_ads` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by sku. Every other column may be NULL.
        _db.a("CREATE TABLE IF NOT EXISTS `NoAdsSkuDetails` (`sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
        _db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash string is the same as the first one passed after the callback below; keep the
        // two identical.
        _db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd3cafeaa8023b0edc1cc6a6a2c5fdbba')");
      }

      @Override
      public void b(b.p.a.b_2 _db) {
        // Drops only the three entity tables; the bookkeeping table created above stays.
        _db.a("DROP TABLE IF EXISTS `purchase_table`");
        _db.a("DROP TABLE IF EXISTS `no_ads`");
        _db.a("DROP TABLE IF EXISTS `NoAdsSkuDetails`");
      }

      @Override
      protected void c(b.p.a.b_2 _db) {
        if (LocalBillingDb_Impl.this.h != null) {
          for (int _i = 0, _size = LocalBillingDb_Impl.this.h.size(); _i < _size; _i++) {
            LocalBillingDb_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(b.p.a.b_2 _db) {
        LocalBillingDb_Impl.this.a = _db;
        LocalBillingDb_Impl.this.a(_db);
        if (LocalBillingDb_Impl.this.h != null) {
          for (int _i = 0, _size = LocalBillingDb_Impl.this.h.size(); _i < _size; _i++) {
            LocalBillingDb_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void e(b.p.a.b_2 _db) {
      }

      @Override
      public void f(b.p.a.b_2 _db) {
        androidx.room.v.b_2.a(_db);
      }

      @Override
      protected void g(b.p.a.b_2 _db) {
        // Each block builds the expected shape of one table, reads the shape found on disk and
        // throws on any difference. The expected columns must mirror the CREATE statements above:
        // NOT NULL columns carry true, and only the key column carries 1.
        final HashMap<String, androidx.room.v.c_2.a_2> _columnsPurchaseTable = new HashMap<String, androidx.room.v.c_2.a_2>(2);
        _columnsPurchaseTable.put("id", new androidx.room.v.c_2.a_2("id", "INTEGER", true, 1));
        _columnsPurchaseTable.put("data", new androidx.room.v.c_2.a_2("data", "TEXT", true, 0));
        final HashSet<androidx.room.v.c_2.b_2> _foreignKeysPurchaseTable = new HashSet<androidx.room.v.c_2.b_2>(0);
        final HashSet<androidx.room.v.c_2.d_2> _indicesPurchaseTable = new HashSet<androidx.room.v.c_2.d_2>(0);
        final androidx.room.v.c_2 _infoPurchaseTable = new androidx.room.v.c_2("purchase_table", _columnsPurchaseTable, _foreignKeysPurchaseTable, _indicesPurchaseTable);
        final androidx.room.v.c_2 _existingPurchaseTable = androidx.room.v.c_2.a(_db, "purchase_table");
        // On a mismatch the database doesn't open at all, so no query runs against a different
        // layout.
        if (! _infoPurchaseTable.equals(_existingPurchaseTable)) {
          throw new IllegalStateException("Migration didn't properly handle purchase_table(ch.belleren.sevenmetronome.billing.CachedPurchase).\n"
                  + " Expected:\n" + _infoPurchaseTable + "\n"
                  + " Found:\n" + _existingPurchaseTable);
        }
        final HashMap<String, androidx.room.v.c_2.a_2> _columnsNoAds = new HashMap<String, androidx.room.v.c_2.a_2>(2);
        _columnsNoAds.put("entitled", new androidx.room.v.c_2.a_2("entitled", "INTEGER", true, 0));
        _columnsNoAds.put("id", new androidx.room.v.c_2.a_2("id", "INTEGER", true, 1));
        final HashSet<androidx.room.v.c_2.b_2> _foreignKeysNoAds = new HashSet<androidx.room.v.c_2.b_2>(0);
        final HashSet<androidx.room.v.c_2.d_2> _indicesNoAds = new HashSet<androidx.room.v.c_2.d_2>(0);
        final androidx.room.v.c_2 _infoNoAds = new androidx.room.v.c_2("no_ads", _columnsNoAds, _foreignKeysNoAds, _indicesNoAds);
        final androidx.room.v.c_2 _existingNoAds = androidx.room.v.c_2.a(_db, "no_ads");
        if (! _infoNoAds.equals(_existingNoAds)) {
          throw new IllegalStateException("Migration didn't properly handle no_ads(ch.belleren.sevenmetronome.billing.NoAds).\n"
                  + " Expected:\n" + _infoNoAds + "\n"
                  + " Found:\n" + _existingNoAds);
        }
        final HashMap<String, androidx.room.v.c_2.a_2> _columnsNoAdsSkuDetails = new HashMap<String, androidx.room.v.c_2.a_2>(6);
        _columnsNoAdsSkuDetails.put("sku", new androidx.room.v.c_2.a_2("sku", "TEXT", true, 1));
        _columnsNoAdsSkuDetails.put("type", new androidx.room.v.c_2.a_2("type", "TEXT", false, 0));
        _columnsNoAdsSkuDetails.put("price", new androidx.room.v.c_2.a_2("price", "TEXT", false, 0));
        _columnsNoAdsSkuDetails.put("title", new androidx.room.v.c_2.a_2("title", "TEXT", false, 0));
        _columnsNoAdsSkuDetails.put("description", new androidx.room.v.c_2.a_2("description", "TEXT", false, 0));
        _columnsNoAdsSkuDetails.put("originalJson", new androidx.room.v.c_2.a_2("originalJson", "TEXT", false, 0));
        final HashSet<androidx.room.v.c_2.b_2> _foreignKeysNoAdsSkuDetails = new HashSet<androidx.room.v.c_2.b_2>(0);
        final HashSet<androidx.room.v.c_2.d_2> _indicesNoAdsSkuDetails = new HashSet<androidx.room.v.c_2.d_2>(0);
        final androidx.room.v.c_2 _infoNoAdsSkuDetails = new androidx.room.v.c_2("NoAdsSkuDetails", _columnsNoAdsSkuDetails, _foreignKeysNoAdsSkuDetails, _indicesNoAdsSkuDetails);
        final androidx.room.v.c_2 _existingNoAdsSkuDetails = androidx.room.v.c_2.a(_db, "NoAdsSkuDetails");
        if (! _infoNoAdsSkuDetails.equals(_existingNoAdsSkuDetails)) {
          throw new IllegalStateException("Migration didn't properly handle NoAdsSkuDetails(ch.belleren.sevenmetronome.billing.NoAdsSkuDetails).\n"
                  + " Expected:\n" + _infoNoAdsSkuDetails + "\n"
                  + " Found:\n" + _existingNoAdsSkuDetails);
        }
      }
    }, "d3cafeaa8023b0edc1cc6a6a2c5fdbba", "1915332d0482bf5685be5508069f6f1d");
    final b.p.a.c_2.b_2.a_2 _sqliteConfigBuilder = b.p.a.c_2.b_2.a(configuration.b);
    _sqliteConfigBuilder.a(configuration.c);
    _sqliteConfigBuilder.a(_openCallback);
    final b.p.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final b.p.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.i d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Names every entity table created above; keep this list in step with the CREATE statements.
    return new androidx.room.i(this, _shadowTablesMap, _viewTables, "purchase_table","no_ads","NoAdsSkuDetails");
  }

  @Override
  public NoAdsDao getNoAdsDao() {
    // The volatile read skips the lock once the DAO exists. The second check under the lock stops
    // two threads from each creating a DAO. The other two getters follow the same pattern.
    if (noAdsDao != null) {
      return noAdsDao;
    } else {
      synchronized(this) {
        if(noAdsDao == null) {
          noAdsDao = new NoAdsDaoImpl(this);
        }
        return noAdsDao;
      }
    }
  }

  @Override
  public SkuDetailsDao getSkuDetailsDao() {
    if (skuDetailsDao != null) {
      return skuDetailsDao;
    } else {
      synchronized(this) {
        if(skuDetailsDao == null) {
          skuDetailsDao = new NoAdsSkuDetailsDaoImpl(this);
        }
        return skuDetailsDao;
      }
    }
  }

  @Override
  public PurchaseDao getPurchaseDao() {
    if (purchaseDao != null) {
      return purchaseDao;
    } else {
      synchronized(this) {
        if(purchaseDao == null) {
          purchaseDao = new PurchaseDaoImpl(this);
        }
        return purchaseDao;
      }
    }
  }
}
