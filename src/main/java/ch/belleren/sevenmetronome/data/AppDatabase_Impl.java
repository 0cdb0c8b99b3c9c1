/*
 * Builds the Room plumbing for a single `bars` table at schema version 4. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates, drops and validates the table. createInvalidationTracker
 * watches `bars` so observers are told of writes, clearAllTables empties the table in a
 * transaction, and barDao lazily hands out one shared BarDaoImpl. The tracker is usable only after
 * the delegate's onOpen has stored the database and initialised it.
 */
package ch.belleren.sevenmetronome.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import ch.belleren.sevenmetronome.data.dao.BarDao;
import ch.belleren.sevenmetronome.data.dao.BarDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that a DAO published by one thread under the lock is seen fully built by threads
   * reading it without the lock.
   */
  private volatile BarDao barDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 is compared with the stored database version to decide whether migrations run. The two
    // hash strings are checked against room_master_table to catch a schema that changed without a
    // version bump.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bars` (`main_beats` TEXT, `subdivision` TEXT, `last_modified` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `tempo` TEXT NOT NULL, `time_signature` TEXT NOT NULL)");
        // Records the schema identity so the next open can tell whether the file matches this
        // schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ee537c4a80dd17ecfd1c93a350cb8919')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `bars`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the database and starts the tracker before notifying callbacks, so callbacks that
        // query or observe already see a working database.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Describes the expected shape of `bars`. `id` is the only primary key column (position
        // 1), and nullability must match exactly, so a migration that, say, leaves `tempo`
        // nullable fails here.
        final HashMap<String, TableInfo.Column> _columnsBars = new HashMap<String, TableInfo.Column>(7);
        _columnsBars.put("main_beats", new TableInfo.Column("main_beats", "TEXT", false, 0));
        _columnsBars.put("subdivision", new TableInfo.Column("subdivision", "TEXT", false, 0));
        _columnsBars.put("last_modified", new TableInfo.Column("last_modified", "INTEGER", true, 0));
        _columnsBars.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBars.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsBars.put("tempo", new TableInfo.Column("tempo", "TEXT", true, 0));
        _columnsBars.put("time_signature", new TableInfo.Column("time_signature", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBars = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBars = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBars = new TableInfo("bars", _columnsBars, _foreignKeysBars, _indicesBars);
        // Reads the real table from the migrated file; any difference in columns, types, keys or
        // indices throws, listing both shapes.
        final TableInfo _existingBars = TableInfo.read(_db, "bars");
        if (! _infoBars.equals(_existingBars)) {
          throw new IllegalStateException("Migration didn't properly handle bars(ch.belleren.sevenmetronome.data.entity.Bar).\n"
                  + " Expected:\n" + _infoBars + "\n"
                  + " Found:\n" + _existingBars);
        }
      }
    }, "ee537c4a80dd17ecfd1c93a350cb8919", "89c5895a8de0dd4108979de0bbde833c");
    final SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    configBuilder.name(configuration.name);
    configBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = configBuilder.build();
    // The configured factory decides the concrete SQLite helper; this class only supplies the name
    // and the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bars");
  }

  @Override
  public void clearAllTables() {
    // Runs the DELETE in a transaction. If it throws, endTransaction in finally rolls back because
    // setTransactionSuccessful was not reached. Calling this on the main thread is rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `bars`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public BarDao barDao() {
    // Double-checked locking: the unlocked read skips synchronisation once the DAO exists, and the
    // second null check inside the lock keeps two racing threads from building two instances.
    if (barDao != null) {
      return barDao;
    } else {
      synchronized(this) {
        if(barDao == null) {
          barDao = new BarDaoImpl(this);
        }
        return barDao;
      }
    }
  }
}
