/*
 * Room implementation of LocalBillingDb: it creates and checks the three tables, gives SQLite an
 * open helper whose callbacks run the schema steps, tracks table changes for LiveData queries, and
 * lazily builds one instance of each DAO. RoomOpenHelper calls createAllTables when the file is
 * first created, dropAllTables and then createAllTables on a destructive migration, and
 * validateMigration after a migration. onOpen stores the opened database and starts invalidation
 * tracking before any builder callbacks run.
 */
package ch.belleren.sevenmetronome.billing;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class LocalBillingDb_Impl extends LocalBillingDb {
  /**
   * volatile so the unsynchronized null check in each getter sees a DAO only after it has been
   * fully built; the same holds for the other two fields.
   */
  private volatile PurchaseDao purchaseDao;

  private volatile NoAdsDao noAdsDao;

  private volatile SkuDetailsDao skuDetailsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 is the schema version; the two hash strings passed at the end are what
    // RoomOpenHelper checks against room_master_table to detect a schema that differs from this
    // code.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // purchase_table keeps an autoincrement id and one TEXT column, data. no_ads is keyed by
        // id, which receives BillingItem.value, so with the default of 1 every insert targets the
        // same row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchase_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `no_ads` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Only sku is NOT NULL; the other detail columns accept null, matching the bindNull
        // branches in NoAdsSkuDetailsDaoImpl.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NoAdsSkuDetails` (`sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores this schema's identity hash so a later open can compare against it; INSERT OR
        // REPLACE keeps a single row for that id.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd3cafeaa8023b0edc1cc6a6a2c5fdbba')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three entity tables; room_master_table stays and is rewritten by the
        // createAllTables call that follows.
        _db.execSQL("DROP TABLE IF EXISTS `purchase_table`");
        _db.execSQL("DROP TABLE IF EXISTS `no_ads`");
        _db.execSQL("DROP TABLE IF EXISTS `NoAdsSkuDetails`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the builder and can be null when none were
        // added, hence the check.
        if (LocalBillingDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LocalBillingDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            LocalBillingDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database must be stored before internalInitInvalidationTracker, so that tracker
        // setup and the onOpen callbacks see a usable database.
        LocalBillingDb_Impl.this.mDatabase = _db;
        LocalBillingDb_Impl.this.internalInitInvalidationTracker(_db);
        if (LocalBillingDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LocalBillingDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            LocalBillingDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before a migration runs; this schema declares no
        // FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each block builds the expected TableInfo (column name, type, NOT NULL flag, and
        // primary-key position, where 0 means the column is not part of the key) and compares it
        // with what TableInfo.read finds. Any difference throws, naming the entity class and
        // showing both shapes.
        final HashMap<String, TableInfo.Column> _columnsPurchaseTable = new HashMap<String, TableInfo.Column>(2);
        _columnsPurchaseTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPurchaseTable.put("data", new TableInfo.Column("data", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchaseTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchaseTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchaseTable = new TableInfo("purchase_table", _columnsPurchaseTable, _foreignKeysPurchaseTable, _indicesPurchaseTable);
        final TableInfo _existingPurchaseTable = TableInfo.read(_db, "purchase_table");
        if (! _infoPurchaseTable.equals(_existingPurchaseTable)) {
          throw new IllegalStateException("Migration didn't properly handle purchase_table(ch.belleren.sevenmetronome.billing.CachedPurchase).\n"
                  + " Expected:\n" + _infoPurchaseTable + "\n"
                  + " Found:\n" + _existingPurchaseTable);
        }
        final HashMap<String, TableInfo.Column> _columnsNoAds = new HashMap<String, TableInfo.Column>(2);
        _columnsNoAds.put("entitled", new TableInfo.Column("entitled", "INTEGER", true, 0));
        _columnsNoAds.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNoAds = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNoAds = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNoAds = new TableInfo("no_ads", _columnsNoAds, _foreignKeysNoAds, _indicesNoAds);
        final TableInfo _existingNoAds = TableInfo.read(_db, "no_ads");
        if (! _infoNoAds.equals(_existingNoAds)) {
          throw new IllegalStateException("Migration didn't properly handle no_ads(ch.belleren.sevenmetronome.billing.NoAds).\n"
                  + " Expected:\n" + _infoNoAds + "\n"
                  + " Found:\n" + _existingNoAds);
        }
        // NoAdsSkuDetails expects sku as the only key column (position 1) and five nullable TEXT
        // columns.
        final HashMap<String, TableInfo.Column> _columnsNoAdsSkuDetails = new HashMap<String, TableInfo.Column>(6);
        _columnsNoAdsSkuDetails.put("sku", new TableInfo.Column("sku", "TEXT", true, 1));
        _columnsNoAdsSkuDetails.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsNoAdsSkuDetails.put("price", new TableInfo.Column("price", "TEXT", false, 0));
        _columnsNoAdsSkuDetails.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsNoAdsSkuDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsNoAdsSkuDetails.put("originalJson", new TableInfo.Column("originalJson", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNoAdsSkuDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNoAdsSkuDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNoAdsSkuDetails = new TableInfo("NoAdsSkuDetails", _columnsNoAdsSkuDetails, _foreignKeysNoAdsSkuDetails, _indicesNoAdsSkuDetails);
        final TableInfo _existingNoAdsSkuDetails = TableInfo.read(_db, "NoAdsSkuDetails");
        if (! _infoNoAdsSkuDetails.equals(_existingNoAdsSkuDetails)) {
          throw new IllegalStateException("Migration didn't properly handle NoAdsSkuDetails(ch.belleren.sevenmetronome.billing.NoAdsSkuDetails).\n"
                  + " Expected:\n" + _infoNoAdsSkuDetails + "\n"
                  + " Found:\n" + _existingNoAdsSkuDetails);
        }
      }
    }, "d3cafeaa8023b0edc1cc6a6a2c5fdbba", "1915332d0482bf5685be5508069f6f1d");
    // Wraps the delegate callback in a configuration that carries the database name from the
    // builder, then lets the configured factory create the actual helper.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist, so only the three entity tables are observed; a write to
    // any of them reruns the LiveData queries that named that table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "purchase_table","no_ads","NoAdsSkuDetails");
  }

  @Override
  public void clearAllTables() {
    // Clearing must not run on the main thread; the three deletes share one transaction, so either
    // all tables are emptied or none are.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `purchase_table`");
      _db.execSQL("DELETE FROM `no_ads`");
      _db.execSQL("DELETE FROM `NoAdsSkuDetails`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public NoAdsDao getNoAdsDao() {
    // Lazy creation with double-checked locking on the database object: the first caller builds
    // the DAO, and later callers get the same instance without locking.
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
          // The SkuDetailsDao slot is filled with NoAdsSkuDetailsDaoImpl.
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
