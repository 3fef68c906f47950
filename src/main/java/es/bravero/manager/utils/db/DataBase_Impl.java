/*
 * Opens and manages a SQLite database of four lookup-style tables: TipoTipo, TipoUsuario,
 * TipoTopic and TipoLeyenda. It also hands out one shared Daos instance. createOpenHelper supplies
 * a RoomOpenHelper delegate that creates and drops the tables and, after a migration, checks that
 * each table still has exactly the expected columns. On open, the delegate records the database,
 * starts invalidation tracking for the four tables and then runs registered callbacks.
 * clearAllTables deletes every row from all four tables in one transaction, then checkpoints and
 * vacuums, and daos$app_release lazily builds the DAO once.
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

public final class DataBase_Impl extends DataBase {
  /**
   * Holds the single Daos instance. It is volatile because daos$app_release reads it without a
   * lock.
   */
  private volatile Daos _daos;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 57 goes to the delegate. The first string after the delegate must equal the
    // hash stored in room_master_table by createAllTables, and the second is a legacy hash that is
    // also accepted when an existing file is checked. The two differ from the other database's
    // values, so each file is tied to its own schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(57) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // TipoTipo and TipoTopic are keyed by their auto column, TipoUsuario by idUsuario, and
        // TipoLeyenda by idLeyende. All columns are NOT NULL, so an insert that leaves one unset
        // fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TipoTipo` (`auto` INTEGER NOT NULL, `idTipo` INTEGER NOT NULL, `codTipo` INTEGER NOT NULL, `descTipo` TEXT NOT NULL, `orden` INTEGER NOT NULL, PRIMARY KEY(`auto`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TipoUsuario` (`idUsuario` INTEGER NOT NULL, `idPersona` TEXT NOT NULL, `idPerfil` INTEGER NOT NULL, `nombre` TEXT NOT NULL, `detalle` TEXT NOT NULL, `funciones` TEXT NOT NULL, `topics` TEXT NOT NULL, `idPersonaResponsable` TEXT NOT NULL, `titular` INTEGER NOT NULL, PRIMARY KEY(`idUsuario`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TipoTopic` (`auto` INTEGER NOT NULL, `cod` INTEGER NOT NULL, `descripcion` TEXT NOT NULL, `topic` TEXT NOT NULL, `idResponsable` INTEGER NOT NULL, PRIMARY KEY(`auto`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TipoLeyenda` (`idLeyende` INTEGER NOT NULL, `clave` TEXT NOT NULL, `leyenda` TEXT NOT NULL, PRIMARY KEY(`idLeyende`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row at key 42. Running creation again replaces the
        // stored hash rather than adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9920fbfd55fa3d39aae4a53ff953d942\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // All four entity tables are dropped, while room_master_table is left in place. The order
        // does not matter because no foreign keys link the tables.
        _db.execSQL("DROP TABLE IF EXISTS `TipoTipo`");
        _db.execSQL("DROP TABLE IF EXISTS `TipoUsuario`");
        _db.execSQL("DROP TABLE IF EXISTS `TipoTopic`");
        _db.execSQL("DROP TABLE IF EXISTS `TipoLeyenda`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Skips the loop when there is no callback list. Otherwise each callback gets onCreate in
        // list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first, so that tracker setup and the onOpen callbacks work against the database
        // just opened.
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
        // The map's initial capacity equals the column count. The final Column argument is the
        // 1-based primary-key position, where 0 means not in the key.
        final HashMap<String, TableInfo.Column> _columnsTipoTipo = new HashMap<String, TableInfo.Column>(5);
        _columnsTipoTipo.put("auto", new TableInfo.Column("auto", "INTEGER", true, 1));
        _columnsTipoTipo.put("idTipo", new TableInfo.Column("idTipo", "INTEGER", true, 0));
        _columnsTipoTipo.put("codTipo", new TableInfo.Column("codTipo", "INTEGER", true, 0));
        _columnsTipoTipo.put("descTipo", new TableInfo.Column("descTipo", "TEXT", true, 0));
        _columnsTipoTipo.put("orden", new TableInfo.Column("orden", "INTEGER", true, 0));
        // Empty sets declare that no foreign keys or indices are expected on this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTipoTipo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTipoTipo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTipoTipo = new TableInfo("TipoTipo", _columnsTipoTipo, _foreignKeysTipoTipo, _indicesTipoTipo);
        final TableInfo _existingTipoTipo = TableInfo.read(_db, "TipoTipo");
        if (! _infoTipoTipo.equals(_existingTipoTipo)) {
          throw new IllegalStateException("Migration didn't properly handle TipoTipo(es.bravero.manager.tipos.TipoTipo).\n"
                  + " Expected:\n" + _infoTipoTipo + "\n"
                  + " Found:\n" + _existingTipoTipo);
        }
        final HashMap<String, TableInfo.Column> _columnsTipoUsuario = new HashMap<String, TableInfo.Column>(9);
        _columnsTipoUsuario.put("idUsuario", new TableInfo.Column("idUsuario", "INTEGER", true, 1));
        _columnsTipoUsuario.put("idPersona", new TableInfo.Column("idPersona", "TEXT", true, 0));
        _columnsTipoUsuario.put("idPerfil", new TableInfo.Column("idPerfil", "INTEGER", true, 0));
        _columnsTipoUsuario.put("nombre", new TableInfo.Column("nombre", "TEXT", true, 0));
        _columnsTipoUsuario.put("detalle", new TableInfo.Column("detalle", "TEXT", true, 0));
        _columnsTipoUsuario.put("funciones", new TableInfo.Column("funciones", "TEXT", true, 0));
        _columnsTipoUsuario.put("topics", new TableInfo.Column("topics", "TEXT", true, 0));
        _columnsTipoUsuario.put("idPersonaResponsable", new TableInfo.Column("idPersonaResponsable", "TEXT", true, 0));
        _columnsTipoUsuario.put("titular", new TableInfo.Column("titular", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTipoUsuario = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTipoUsuario = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTipoUsuario = new TableInfo("TipoUsuario", _columnsTipoUsuario, _foreignKeysTipoUsuario, _indicesTipoUsuario);
        final TableInfo _existingTipoUsuario = TableInfo.read(_db, "TipoUsuario");
        if (! _infoTipoUsuario.equals(_existingTipoUsuario)) {
          throw new IllegalStateException("Migration didn't properly handle TipoUsuario(es.bravero.manager.tipos.TipoUsuario).\n"
                  + " Expected:\n" + _infoTipoUsuario + "\n"
                  + " Found:\n" + _existingTipoUsuario);
        }
        final HashMap<String, TableInfo.Column> _columnsTipoTopic = new HashMap<String, TableInfo.Column>(5);
        _columnsTipoTopic.put("auto", new TableInfo.Column("auto", "INTEGER", true, 1));
        _columnsTipoTopic.put("cod", new TableInfo.Column("cod", "INTEGER", true, 0));
        _columnsTipoTopic.put("descripcion", new TableInfo.Column("descripcion", "TEXT", true, 0));
        _columnsTipoTopic.put("topic", new TableInfo.Column("topic", "TEXT", true, 0));
        _columnsTipoTopic.put("idResponsable", new TableInfo.Column("idResponsable", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTipoTopic = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTipoTopic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTipoTopic = new TableInfo("TipoTopic", _columnsTipoTopic, _foreignKeysTipoTopic, _indicesTipoTopic);
        final TableInfo _existingTipoTopic = TableInfo.read(_db, "TipoTopic");
        if (! _infoTipoTopic.equals(_existingTipoTopic)) {
          throw new IllegalStateException("Migration didn't properly handle TipoTopic(es.bravero.manager.tipos.TipoTopic).\n"
                  + " Expected:\n" + _infoTipoTopic + "\n"
                  + " Found:\n" + _existingTipoTopic);
        }
        final HashMap<String, TableInfo.Column> _columnsTipoLeyenda = new HashMap<String, TableInfo.Column>(3);
        // The key column is spelled idLeyende and must stay that way to match the CREATE statement
        // and the file.
        _columnsTipoLeyenda.put("idLeyende", new TableInfo.Column("idLeyende", "INTEGER", true, 1));
        _columnsTipoLeyenda.put("clave", new TableInfo.Column("clave", "TEXT", true, 0));
        _columnsTipoLeyenda.put("leyenda", new TableInfo.Column("leyenda", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTipoLeyenda = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTipoLeyenda = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTipoLeyenda = new TableInfo("TipoLeyenda", _columnsTipoLeyenda, _foreignKeysTipoLeyenda, _indicesTipoLeyenda);
        final TableInfo _existingTipoLeyenda = TableInfo.read(_db, "TipoLeyenda");
        if (! _infoTipoLeyenda.equals(_existingTipoLeyenda)) {
          throw new IllegalStateException("Migration didn't properly handle TipoLeyenda(es.bravero.manager.tipos.TipoLeyenda).\n"
                  + " Expected:\n" + _infoTipoLeyenda + "\n"
                  + " Found:\n" + _existingTipoLeyenda);
        }
      }
    }, "9920fbfd55fa3d39aae4a53ff953d942", "29e2b202916c1c3794e902b29f730822");
    // The database name comes from the configuration, and a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These four names must match the created tables. DAO queries observe changes through them.
    return new InvalidationTracker(this, "TipoTipo","TipoUsuario","TipoTopic","TipoLeyenda");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, unless main-thread queries are allowed, because the work below
    // touches the disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes are atomic. If one fails, setTransactionSuccessful is never reached and
      // endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TipoTipo`");
      _db.execSQL("DELETE FROM `TipoUsuario`");
      _db.execSQL("DELETE FROM `TipoTopic`");
      _db.execSQL("DELETE FROM `TipoLeyenda`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs whether or not the deletes succeeded. The FULL checkpoint moves write-ahead log pages
      // into the main file, and the cursor is closed immediately.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it only runs when no outer transaction remains open.
      // That can happen when clearAllTables is called from within one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Daos daos$app_release() {
    // Double-checked locking. The second null check inside the lock ensures only one Daos_Impl is
    // built when threads race.
    if (_daos != null) {
      return _daos;
    } else {
      synchronized(this) {
        if(_daos == null) {
          _daos = new Daos_Impl(this);
        }
        return _daos;
      }
    }
  }
}
