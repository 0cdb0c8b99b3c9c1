package ch.belleren.sevenmetronome.data;

import androidx.room.i;
import androidx.room.o;

import ch.belleren.sevenmetronome.data.dao.BarDao;
import ch.belleren.sevenmetronome.data.dao.BarDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  private volatile BarDao barDao;

  @Override
  protected b.p.a.c_2 a(androidx.room.c_2 configuration) {
    // Every column and its nullability in this CREATE TABLE must match the expected column map
    // below, or the schema check throws.
    final o _openCallback = new o(configuration, new o.a_2(1) {
      @Override
      public void a(b.p.a.b_2 _db) {
        _db.a("CREATE TABLE IF NOT EXISTS `bars` (`main_beats` TEXT, `subdivision` TEXT, `last_modified` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `tempo` TEXT NOT NULL, `time_signature` TEXT NOT NULL)");
        _db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must be the same string passed as the first hash argument after the callback.
        _db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ee537c4a80dd17ecfd1c93a350cb8919')");
      }

      @Override
      public void b(b.p.a.b_2 _db) {
        _db.a("DROP TABLE IF EXISTS `bars`");
      }

      @Override
      protected void c(b.p.a.b_2 _db) {
        if (AppDatabase_Impl.this.h != null) {
          int _size = AppDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(b.p.a.b_2 _db) {
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.a(_db);
        if (AppDatabase_Impl.this.h != null) {
          int _size = AppDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(_db);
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
        // Sized for exactly the seven columns created above; add an entry here whenever a column
        // is added to the CREATE statement.
        final HashMap<String, androidx.room.v.c_2.a_2> _columnsBars = new HashMap<String, androidx.room.v.c_2.a_2>(7);
        _columnsBars.put("main_beats", new androidx.room.v.c_2.a_2("main_beats", "TEXT", false, 0));
        _columnsBars.put("subdivision", new androidx.room.v.c_2.a_2("subdivision", "TEXT", false, 0));
        _columnsBars.put("last_modified", new androidx.room.v.c_2.a_2("last_modified", "INTEGER", true, 0));
        _columnsBars.put("id", new androidx.room.v.c_2.a_2("id", "INTEGER", true, 1));
        _columnsBars.put("name", new androidx.room.v.c_2.a_2("name", "TEXT", false, 0));
        _columnsBars.put("tempo", new androidx.room.v.c_2.a_2("tempo", "TEXT", true, 0));
        _columnsBars.put("time_signature", new androidx.room.v.c_2.a_2("time_signature", "TEXT", true, 0));
        final HashSet<androidx.room.v.c_2.b_2> _foreignKeysBars = new HashSet<androidx.room.v.c_2.b_2>(0);
        final HashSet<androidx.room.v.c_2.d_2> _indicesBars = new HashSet<androidx.room.v.c_2.d_2>(0);
        final androidx.room.v.c_2 _infoBars = new androidx.room.v.c_2("bars", _columnsBars, _foreignKeysBars, _indicesBars);
        final androidx.room.v.c_2 _existingBars = androidx.room.v.c_2.a(_db, "bars");
        // If the bars table on disk differs from the expected columns, opening fails with both
        // schemas in the message rather than running against a mismatched table.
        if (! _infoBars.equals(_existingBars)) {
          throw new IllegalStateException("Migration didn't properly handle bars(ch.belleren.sevenmetronome.data.entity.Bar).\n"
                  + " Expected:\n" + _infoBars + "\n"
                  + " Found:\n" + _existingBars);
        }
      }
    }, "ee537c4a80dd17ecfd1c93a350cb8919", "89c5895a8de0dd4108979de0bbde833c");
    final b.p.a.c_2.b_2.a_2 configBuilder = b.p.a.c_2.b_2.a(configuration.b);
    configBuilder.a(configuration.c);
    configBuilder.a(_openCallback);
    final b.p.a.c_2.b_2 _sqliteConfig = configBuilder.a();
    final b.p.a.c_2 _0 = configuration.a.a(_sqliteConfig);
    return _0;
  }

  @Override
  protected i d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new i(this, _shadowTablesMap, _viewTables, "bars");
  }

  @Override
  public BarDao barDao() {
    // The field is volatile, so this double-checked lazy init publishes a fully built BarDaoImpl,
    // and at most one is made per database.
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
