/*
 * Opens and manages a SQLite database with two tables, Location and LocationConfiguration, and
 * hands out one shared DaoL. createOpenHelper wraps a RoomOpenHelper delegate that creates, drops
 * and checks both tables. The delegate's onOpen stores the opened database and starts invalidation
 * tracking before any registered callbacks run. createInvalidationTracker watches the same two
 * tables. clearAllTables empties both tables in one transaction, then checkpoints and compacts the
 * file, and daoL$app_release builds the DAO once under a lock.
 */
package es.bravero.manager.utils.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class DataBaseL_Impl extends DataBaseL {
  /**
   * Cached DAO. It is volatile so the unlocked read in daoL$app_release sees an instance that was
   * fully built inside the synchronized block.
   */
  private volatile DaoL _daoL;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is given schema version 57. The first trailing string is the identity hash and
    // must equal the value inserted into room_master_table in createAllTables. RoomOpenHelper also
    // accepts the second, legacy hash when it checks an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(57) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run on a file that already has the table. Every column is NOT
        // NULL, and id alone is the primary key, so a second row with the same id conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Location` (`id` INTEGER NOT NULL, `imei` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `locTime` INTEGER NOT NULL, `realTime` INTEGER NOT NULL, `speed` REAL NOT NULL, `battery` INTEGER NOT NULL, `address` TEXT NOT NULL, `idUsuario` INTEGER NOT NULL, `idPersona` TEXT NOT NULL, `idAndroid` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationConfiguration` (`imei` TEXT NOT NULL, `interval` INTEGER NOT NULL, `start` TEXT NOT NULL, `end` TEXT NOT NULL, `days` TEXT NOT NULL, `l` TEXT NOT NULL, `m` TEXT NOT NULL, `x` TEXT NOT NULL, `j` TEXT NOT NULL, `v` TEXT NOT NULL, `s` TEXT NOT NULL, `d` TEXT NOT NULL, PRIMARY KEY(`imei`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at key 42, so running creation again overwrites the
        // stored hash instead of adding a row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7e4be7efe720884cf2adcfaafdcaca8c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `Location`");
        _db.execSQL("DROP TABLE IF EXISTS `LocationConfiguration`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The null check covers a missing callback list; otherwise callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker setup and the callbacks so both see the open
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file. A difference in a column's name, type, NOT NULL flag or primary-key
        // position makes the open throw, with both shapes in the message. The last Column argument
        // is the column's 1-based place in the primary key, where 0 means it is not part of the
        // key.
        final HashMap<String, TableInfo.Column> _columnsLocation = new HashMap<String, TableInfo.Column>(13);
        _columnsLocation.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLocation.put("imei", new TableInfo.Column("imei", "TEXT", true, 0));
        _columnsLocation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsLocation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsLocation.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0));
        _columnsLocation.put("locTime", new TableInfo.Column("locTime", "INTEGER", true, 0));
        _columnsLocation.put("realTime", new TableInfo.Column("realTime", "INTEGER", true, 0));
        _columnsLocation.put("speed", new TableInfo.Column("speed", "REAL", true, 0));
        _columnsLocation.put("battery", new TableInfo.Column("battery", "INTEGER", true, 0));
        _columnsLocation.put("address", new TableInfo.Column("address", "TEXT", true, 0));
        _columnsLocation.put("idUsuario", new TableInfo.Column("idUsuario", "INTEGER", true, 0));
        _columnsLocation.put("idPersona", new TableInfo.Column("idPersona", "TEXT", true, 0));
        _columnsLocation.put("idAndroid", new TableInfo.Column("idAndroid", "TEXT", true, 0));
        // The empty sets state that this table is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocation = new TableInfo("Location", _columnsLocation, _foreignKeysLocation, _indicesLocation);
        final TableInfo _existingLocation = TableInfo.read(_db, "Location");
        if (! _infoLocation.equals(_existingLocation)) {
          throw new IllegalStateException("Migration didn't properly handle Location(es.bravero.manager.tipos.location.Location).\n"
                  + " Expected:\n" + _infoLocation + "\n"
                  + " Found:\n" + _existingLocation);
        }
        final HashMap<String, TableInfo.Column> _columnsLocationConfiguration = new HashMap<String, TableInfo.Column>(12);
        // imei is the sole key here, so at most one configuration row exists per imei value.
        _columnsLocationConfiguration.put("imei", new TableInfo.Column("imei", "TEXT", true, 1));
        _columnsLocationConfiguration.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0));
        _columnsLocationConfiguration.put("start", new TableInfo.Column("start", "TEXT", true, 0));
        _columnsLocationConfiguration.put("end", new TableInfo.Column("end", "TEXT", true, 0));
        _columnsLocationConfiguration.put("days", new TableInfo.Column("days", "TEXT", true, 0));
        _columnsLocationConfiguration.put("l", new TableInfo.Column("l", "TEXT", true, 0));
        _columnsLocationConfiguration.put("m", new TableInfo.Column("m", "TEXT", true, 0));
        _columnsLocationConfiguration.put("x", new TableInfo.Column("x", "TEXT", true, 0));
        _columnsLocationConfiguration.put("j", new TableInfo.Column("j", "TEXT", true, 0));
        _columnsLocationConfiguration.put("v", new TableInfo.Column("v", "TEXT", true, 0));
        _columnsLocationConfiguration.put("s", new TableInfo.Column("s", "TEXT", true, 0));
        _columnsLocationConfiguration.put("d", new TableInfo.Column("d", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationConfiguration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationConfiguration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationConfiguration = new TableInfo("LocationConfiguration", _columnsLocationConfiguration, _foreignKeysLocationConfiguration, _indicesLocationConfiguration);
        final TableInfo _existingLocationConfiguration = TableInfo.read(_db, "LocationConfiguration");
        if (! _infoLocationConfiguration.equals(_existingLocationConfiguration)) {
          throw new IllegalStateException("Migration didn't properly handle LocationConfiguration(es.bravero.manager.tipos.location.LocationConfiguration).\n"
                  + " Expected:\n" + _infoLocationConfiguration + "\n"
                  + " Found:\n" + _existingLocationConfiguration);
        }
      }
    }, "7e4be7efe720884cf2adcfaafdcaca8c", "bf103bb6dd46306a551b6a94ece4027c");
    // The name comes from the configuration. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables created above, because change notifications are keyed by
    // them.
    return new InvalidationTracker(this, "Location","LocationConfiguration");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the database allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so neither table is left emptied alone if the other
      // delete fails.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Location`");
      _db.execSQL("DELETE FROM `LocationConfiguration`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after a failed delete, and it rolls back when
      // setTransactionSuccessful was not reached.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead log content into the main file. The cursor is closed
      // at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DaoL daoL$app_release() {
    // Fast path without locking. The second null check inside the lock stops two racing threads
    // from each building a DaoL_Impl.
    if (_daoL != null) {
      return _daoL;
    } else {
      synchronized(this) {
        if(_daoL == null) {
          _daoL = new DaoL_Impl(this);
        }
        return _daoL;
      }
    }
  }
}
