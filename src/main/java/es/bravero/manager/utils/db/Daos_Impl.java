/*
 * Gives the Daos interface a Room database implementation for four tables: TipoTipo, TipoLeyenda,
 * TipoUsuario and TipoTopic. The constructor builds one insertion adapter and one shared delete
 * statement per table, all tied to the same RoomDatabase. The insert and delete methods run each
 * call inside a transaction on that database. The read methods take a pooled RoomSQLiteQuery, bind
 * their arguments by position, turn each cursor row into a new entity through its constructor, and
 * close the cursor and release the query in finally blocks. Every insert uses INSERT OR IGNORE, so
 * a row that conflicts is skipped and the stored one stays unchanged.
 */
package es.bravero.manager.utils.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import es.bravero.manager.tipos.TipoLeyenda;
import es.bravero.manager.tipos.TipoTipo;
import es.bravero.manager.tipos.TipoTopic;
import es.bravero.manager.tipos.TipoUsuario;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class Daos_Impl implements Daos {
  // Every adapter, shared statement and read query in this class runs against this one database.
  // The adapters' inserts and the deletes only take part in the transactions the methods below
  // begin on it.
  private final RoomDatabase __db;

  // Each insertion adapter keeps one compiled INSERT statement for its entity and binds an
  // entity's fields to it in column order. Each of the four is used by exactly one insert method.
  private final EntityInsertionAdapter<TipoTipo> __insertionAdapterOfTipoTipo;

  private final EntityInsertionAdapter<TipoLeyenda> __insertionAdapterOfTipoLeyenda;

  private final EntityInsertionAdapter<TipoUsuario> __insertionAdapterOfTipoUsuario;

  private final EntityInsertionAdapter<TipoTopic> __insertionAdapterOfTipoTopic;

  // Each shared statement reuses one compiled DELETE. Every acquire must be paired with a release,
  // as the delete methods do in their finally blocks.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTipos;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLeyendas;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUsuarios;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTopics;

  public Daos_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTipoTipo = new EntityInsertionAdapter<TipoTipo>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip a row that would break a primary key or unique constraint
        // instead of failing. Android then reports -1 as the row id for that row.
        return "INSERT OR IGNORE INTO `TipoTipo`(`auto`,`idTipo`,`codTipo`,`descTipo`,`orden`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TipoTipo value) {
        // Placeholders are 1-based and follow the column list in createQuery. Changing the order
        // in one place without the other would write values into the wrong columns without any
        // error.
        stmt.bindLong(1, value.getAuto());
        stmt.bindLong(2, value.getIdTipo());
        stmt.bindLong(3, value.getCodTipo());
        // String fields can be null, so they are bound as SQL NULL. The int fields are bound
        // directly because they cannot be null.
        if (value.getDescTipo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescTipo());
        }
        stmt.bindLong(5, value.getOrden());
      }
    };
    this.__insertionAdapterOfTipoLeyenda = new EntityInsertionAdapter<TipoLeyenda>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `TipoLeyenda`(`idLeyende`,`clave`,`leyenda`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TipoLeyenda value) {
        // The column is spelled idLeyende here and in the SELECT mapping of getLeyenda, and both
        // must keep matching the table.
        stmt.bindLong(1, value.getIdLeyende());
        if (value.getClave() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClave());
        }
        if (value.getLeyenda() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLeyenda());
        }
      }
    };
    this.__insertionAdapterOfTipoUsuario = new EntityInsertionAdapter<TipoUsuario>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `TipoUsuario`(`idUsuario`,`idPersona`,`idPerfil`,`nombre`,`detalle`,`funciones`,`topics`,`idPersonaResponsable`,`titular`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TipoUsuario value) {
        stmt.bindLong(1, value.getIdUsuario());
        if (value.getIdPersona() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIdPersona());
        }
        stmt.bindLong(3, value.getIdPerfil());
        if (value.getNombre() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNombre());
        }
        if (value.getDetalle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDetalle());
        }
        if (value.getFunciones() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFunciones());
        }
        if (value.getTopics() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTopics());
        }
        if (value.getIdPersonaResponsable() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIdPersonaResponsable());
        }
        final int _tmp;
        // SQLite has no boolean type, so titular is stored as 1 or 0. getUsers and getUser read
        // any nonzero value back as true.
        _tmp = value.getTitular() ? 1 : 0;
        stmt.bindLong(9, _tmp);
      }
    };
    this.__insertionAdapterOfTipoTopic = new EntityInsertionAdapter<TipoTopic>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `TipoTopic`(`auto`,`cod`,`descripcion`,`topic`,`idResponsable`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TipoTopic value) {
        stmt.bindLong(1, value.getAuto());
        stmt.bindLong(2, value.getCod());
        if (value.getDescripcion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescripcion());
        }
        if (value.getTopic() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTopic());
        }
        stmt.bindLong(5, value.getIdResponsable());
      }
    };
    // There is no WHERE clause, so running this statement empties the whole TipoTipo table.
    this.__preparedStmtOfDeleteTipos = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TipoTipo";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteLeyendas = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TipoLeyenda";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUsuarios = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TipoUsuario";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTopics = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TipoTopic";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertTipos(List<TipoTipo> opciones) {
    // The whole list is inserted in one transaction. If any insert throws, endTransaction runs
    // without the success flag and rolls back the rows already written from this call.
    __db.beginTransaction();
    try {
      // Returns one row id per input element, in input order, with -1 for ignored rows. For
      // example, three items where the second conflicts give something like [7, -1, 8]. An empty
      // list gives an empty result.
      List<Long> _result = __insertionAdapterOfTipoTipo.insertAndReturnIdsList(opciones);
      // This must run before the return. endTransaction in the finally block commits only if this
      // flag was set, and rolls back otherwise.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertLeyendas(List<TipoLeyenda> leyendas) {
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfTipoLeyenda.insertAndReturnIdsList(leyendas);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertUser(TipoUsuario user) {
    __db.beginTransaction();
    try {
      // A single insert in its own transaction. It returns the new row id, or -1 when OR IGNORE
      // skipped the user.
      long _result = __insertionAdapterOfTipoUsuario.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertTopics(List<TipoTopic> topics) {
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfTipoTopic.insertAndReturnIdsList(topics);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTipos() {
    // The statement is acquired before the try block. It is released in the finally block after
    // endTransaction, so it goes back to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTipos.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, but that count is dropped here.
      // Deleting from a table that is already empty is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTipos.release(_stmt);
    }
  }

  @Override
  public void deleteLeyendas() {
    // Same acquire, transaction and release sequence as deleteTipos, applied to TipoLeyenda.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLeyendas.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLeyendas.release(_stmt);
    }
  }

  @Override
  public void deleteUsuarios() {
    // Same sequence as deleteTipos, applied to TipoUsuario, so every stored user is removed.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUsuarios.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUsuarios.release(_stmt);
    }
  }

  @Override
  public void deleteTopics() {
    // Same sequence as deleteTipos, applied to TipoTopic.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTopics.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTopics.release(_stmt);
    }
  }

  @Override
  public List<TipoTipo> getTipo(int idTipo) {
    // Rows are sorted by orden ascending. Rows with equal orden come back in no guaranteed order.
    final String _sql = "SELECT * FROM TipoTipo WHERE idTipo = ? ORDER BY orden";
    // The second argument is the number of ? placeholders (one here). It sizes the pooled query's
    // binding slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idTipo);
    // Reads run directly on the database without beginning a transaction, unlike the inserts and
    // deletes.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks one of these columns.
      final int _cursorIndexOfAuto = _cursor.getColumnIndexOrThrow("auto");
      final int _cursorIndexOfIdTipo = _cursor.getColumnIndexOrThrow("idTipo");
      final int _cursorIndexOfCodTipo = _cursor.getColumnIndexOrThrow("codTipo");
      final int _cursorIndexOfDescTipo = _cursor.getColumnIndexOrThrow("descTipo");
      final int _cursorIndexOfOrden = _cursor.getColumnIndexOrThrow("orden");
      // The list is pre-sized from the row count. When no row matches, the result is an empty
      // list, never null.
      final List<TipoTipo> _result = new ArrayList<TipoTipo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TipoTipo _item;
        final int _tmpAuto;
        _tmpAuto = _cursor.getInt(_cursorIndexOfAuto);
        final int _tmpIdTipo;
        _tmpIdTipo = _cursor.getInt(_cursorIndexOfIdTipo);
        final int _tmpCodTipo;
        _tmpCodTipo = _cursor.getInt(_cursorIndexOfCodTipo);
        final String _tmpDescTipo;
        // descTipo is the only nullable column here. A NULL value comes back as a null String in
        // the new TipoTipo.
        _tmpDescTipo = _cursor.getString(_cursorIndexOfDescTipo);
        final int _tmpOrden;
        _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
        _item = new TipoTipo(_tmpAuto,_tmpIdTipo,_tmpCodTipo,_tmpDescTipo,_tmpOrden);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released. Both happen in finally, so an
      // exception while mapping rows does not leak either one.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TipoTipo getTipo(int idTipo, int codTipo) {
    // Looks up a single TipoTipo by the pair idTipo and codTipo, binding idTipo to slot 1 and
    // codTipo to slot 2.
    final String _sql = "SELECT * FROM TipoTipo WHERE idTipo = ? AND codTipo = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idTipo);
    _argIndex = 2;
    _statement.bindLong(_argIndex, codTipo);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAuto = _cursor.getColumnIndexOrThrow("auto");
      final int _cursorIndexOfIdTipo = _cursor.getColumnIndexOrThrow("idTipo");
      final int _cursorIndexOfCodTipo = _cursor.getColumnIndexOrThrow("codTipo");
      final int _cursorIndexOfDescTipo = _cursor.getColumnIndexOrThrow("descTipo");
      final int _cursorIndexOfOrden = _cursor.getColumnIndexOrThrow("orden");
      final TipoTipo _result;
      // When no row matches, moveToFirst returns false and the method returns null. When several
      // rows match, only the first is mapped, and without ORDER BY it is unspecified which one
      // that is.
      if(_cursor.moveToFirst()) {
        final int _tmpAuto;
        _tmpAuto = _cursor.getInt(_cursorIndexOfAuto);
        final int _tmpIdTipo;
        _tmpIdTipo = _cursor.getInt(_cursorIndexOfIdTipo);
        final int _tmpCodTipo;
        _tmpCodTipo = _cursor.getInt(_cursorIndexOfCodTipo);
        final String _tmpDescTipo;
        _tmpDescTipo = _cursor.getString(_cursorIndexOfDescTipo);
        final int _tmpOrden;
        _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
        _result = new TipoTipo(_tmpAuto,_tmpIdTipo,_tmpCodTipo,_tmpDescTipo,_tmpOrden);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TipoLeyenda getLeyenda(String clave) {
    final String _sql = "SELECT * FROM TipoLeyenda WHERE clave = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null clave is bound as SQL NULL. Because clave = NULL is never true in SQL, a null key
    // matches no row and the method returns null.
    if (clave == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clave);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfIdLeyende = _cursor.getColumnIndexOrThrow("idLeyende");
      final int _cursorIndexOfClave = _cursor.getColumnIndexOrThrow("clave");
      final int _cursorIndexOfLeyenda = _cursor.getColumnIndexOrThrow("leyenda");
      final TipoLeyenda _result;
      if(_cursor.moveToFirst()) {
        final int _tmpIdLeyende;
        _tmpIdLeyende = _cursor.getInt(_cursorIndexOfIdLeyende);
        final String _tmpClave;
        _tmpClave = _cursor.getString(_cursorIndexOfClave);
        final String _tmpLeyenda;
        _tmpLeyenda = _cursor.getString(_cursorIndexOfLeyenda);
        _result = new TipoLeyenda(_tmpIdLeyende,_tmpClave,_tmpLeyenda);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TipoUsuario> getUsers() {
    // titular DESC puts users stored with 1 before those with 0, then sorts by detalle ascending
    // within each group. For example, rows (0,"a"), (1,"z"), (1,"b") come back as (1,"b"),
    // (1,"z"), (0,"a").
    final String _sql = "SELECT * FROM TipoUsuario ORDER BY titular DESC, detalle";
    // This query has no placeholders, so it is acquired with zero arguments and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfIdUsuario = _cursor.getColumnIndexOrThrow("idUsuario");
      final int _cursorIndexOfIdPersona = _cursor.getColumnIndexOrThrow("idPersona");
      final int _cursorIndexOfIdPerfil = _cursor.getColumnIndexOrThrow("idPerfil");
      final int _cursorIndexOfNombre = _cursor.getColumnIndexOrThrow("nombre");
      final int _cursorIndexOfDetalle = _cursor.getColumnIndexOrThrow("detalle");
      final int _cursorIndexOfFunciones = _cursor.getColumnIndexOrThrow("funciones");
      final int _cursorIndexOfTopics = _cursor.getColumnIndexOrThrow("topics");
      final int _cursorIndexOfIdPersonaResponsable = _cursor.getColumnIndexOrThrow("idPersonaResponsable");
      final int _cursorIndexOfTitular = _cursor.getColumnIndexOrThrow("titular");
      final List<TipoUsuario> _result = new ArrayList<TipoUsuario>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TipoUsuario _item;
        final int _tmpIdUsuario;
        _tmpIdUsuario = _cursor.getInt(_cursorIndexOfIdUsuario);
        final String _tmpIdPersona;
        _tmpIdPersona = _cursor.getString(_cursorIndexOfIdPersona);
        final int _tmpIdPerfil;
        _tmpIdPerfil = _cursor.getInt(_cursorIndexOfIdPerfil);
        final String _tmpNombre;
        _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        final String _tmpDetalle;
        _tmpDetalle = _cursor.getString(_cursorIndexOfDetalle);
        final String _tmpFunciones;
        _tmpFunciones = _cursor.getString(_cursorIndexOfFunciones);
        final String _tmpTopics;
        _tmpTopics = _cursor.getString(_cursorIndexOfTopics);
        final String _tmpIdPersonaResponsable;
        _tmpIdPersonaResponsable = _cursor.getString(_cursorIndexOfIdPersonaResponsable);
        final boolean _tmpTitular;
        final int _tmp;
        // titular is read as an int and converted to a boolean. Any nonzero value becomes true,
        // which mirrors the 1 or 0 written by the insertion adapter.
        _tmp = _cursor.getInt(_cursorIndexOfTitular);
        _tmpTitular = _tmp != 0;
        _item = new TipoUsuario(_tmpIdUsuario,_tmpIdPersona,_tmpIdPerfil,_tmpNombre,_tmpDetalle,_tmpFunciones,_tmpTopics,_tmpIdPersonaResponsable,_tmpTitular);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TipoUsuario getUser(int idUsuario) {
    // Looks up one user by idUsuario. The method returns null when the cursor is empty, and maps
    // only the first row otherwise.
    final String _sql = "SELECT * FROM TipoUsuario WHERE idUsuario = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idUsuario);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfIdUsuario = _cursor.getColumnIndexOrThrow("idUsuario");
      final int _cursorIndexOfIdPersona = _cursor.getColumnIndexOrThrow("idPersona");
      final int _cursorIndexOfIdPerfil = _cursor.getColumnIndexOrThrow("idPerfil");
      final int _cursorIndexOfNombre = _cursor.getColumnIndexOrThrow("nombre");
      final int _cursorIndexOfDetalle = _cursor.getColumnIndexOrThrow("detalle");
      final int _cursorIndexOfFunciones = _cursor.getColumnIndexOrThrow("funciones");
      final int _cursorIndexOfTopics = _cursor.getColumnIndexOrThrow("topics");
      final int _cursorIndexOfIdPersonaResponsable = _cursor.getColumnIndexOrThrow("idPersonaResponsable");
      final int _cursorIndexOfTitular = _cursor.getColumnIndexOrThrow("titular");
      final TipoUsuario _result;
      if(_cursor.moveToFirst()) {
        final int _tmpIdUsuario;
        _tmpIdUsuario = _cursor.getInt(_cursorIndexOfIdUsuario);
        final String _tmpIdPersona;
        _tmpIdPersona = _cursor.getString(_cursorIndexOfIdPersona);
        final int _tmpIdPerfil;
        _tmpIdPerfil = _cursor.getInt(_cursorIndexOfIdPerfil);
        final String _tmpNombre;
        _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        final String _tmpDetalle;
        _tmpDetalle = _cursor.getString(_cursorIndexOfDetalle);
        final String _tmpFunciones;
        _tmpFunciones = _cursor.getString(_cursorIndexOfFunciones);
        final String _tmpTopics;
        _tmpTopics = _cursor.getString(_cursorIndexOfTopics);
        final String _tmpIdPersonaResponsable;
        _tmpIdPersonaResponsable = _cursor.getString(_cursorIndexOfIdPersonaResponsable);
        final boolean _tmpTitular;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTitular);
        _tmpTitular = _tmp != 0;
        _result = new TipoUsuario(_tmpIdUsuario,_tmpIdPersona,_tmpIdPerfil,_tmpNombre,_tmpDetalle,_tmpFunciones,_tmpTopics,_tmpIdPersonaResponsable,_tmpTitular);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TipoTopic> getTopics(int cod) {
    // Returns every topic with the given cod. There is no ORDER BY, so callers should not rely on
    // the list order, and an unmatched cod gives an empty list.
    final String _sql = "SELECT * FROM TipoTopic WHERE cod = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cod);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAuto = _cursor.getColumnIndexOrThrow("auto");
      final int _cursorIndexOfCod = _cursor.getColumnIndexOrThrow("cod");
      final int _cursorIndexOfDescripcion = _cursor.getColumnIndexOrThrow("descripcion");
      final int _cursorIndexOfTopic = _cursor.getColumnIndexOrThrow("topic");
      final int _cursorIndexOfIdResponsable = _cursor.getColumnIndexOrThrow("idResponsable");
      final List<TipoTopic> _result = new ArrayList<TipoTopic>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TipoTopic _item;
        final int _tmpAuto;
        _tmpAuto = _cursor.getInt(_cursorIndexOfAuto);
        final int _tmpCod;
        _tmpCod = _cursor.getInt(_cursorIndexOfCod);
        final String _tmpDescripcion;
        _tmpDescripcion = _cursor.getString(_cursorIndexOfDescripcion);
        final String _tmpTopic;
        _tmpTopic = _cursor.getString(_cursorIndexOfTopic);
        final int _tmpIdResponsable;
        _tmpIdResponsable = _cursor.getInt(_cursorIndexOfIdResponsable);
        _item = new TipoTopic(_tmpAuto,_tmpCod,_tmpDescripcion,_tmpTopic,_tmpIdResponsable);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
