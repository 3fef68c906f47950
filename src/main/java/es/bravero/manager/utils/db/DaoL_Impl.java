/*
 * Stores and reads GPS fixes (Location) and one tracking configuration (LocationConfiguration) in
 * a Room-backed SQLite database that is passed in. The constructor builds three statement adapters
 * on that one database: an upsert for each table and a delete for Location by id. Each write
 * method wraps a single adapter call in its own transaction. Each read method runs raw SQL and
 * copies cursor columns into new objects by name. getLocationId computes the next free id from the
 * current maximum.
 */
package es.bravero.manager.utils.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import es.bravero.manager.tipos.location.Location;
import es.bravero.manager.tipos.location.LocationConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields hold raw adapter types, so calls such as insertAndReturnId on them would raise
 * unchecked warnings; this annotation silences those.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DaoL_Impl implements DaoL {
    // Every adapter and every query below runs against this database, and the transactions are
    // opened and closed on it.
    private final RoomDatabase __db;

    // Upsert for Location: because of OR REPLACE, inserting a row whose id already exists replaces
    // the stored row instead of failing.
    private final EntityInsertionAdapter __insertionAdapterOfLocation;

    // Upsert for LocationConfiguration. Which existing row counts as a conflict depends on the
    // table's key constraints, not on this statement.
    private final EntityInsertionAdapter __insertionAdapterOfLocationConfiguration;

    // Deletes a Location row by its id alone; the other fields of the passed object play no part.
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocation;

    // The adapters are created once here and reused by every later call, so their SQL text and
    // bind order must stay in step with the entity columns.
    public DaoL_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocation = new EntityInsertionAdapter<Location>(__db) {
            @Override
            public String createQuery() {
                // Thirteen placeholders, in the same order as the bind indexes 1 to 13 below;
                // adding a column means changing both lists together.
                return "INSERT OR REPLACE INTO `Location`(`id`,`imei`,`latitude`,`longitude`,`accuracy`,`locTime`,`realTime`,`speed`,`battery`,`address`,`idUsuario`,`idPersona`,`idAndroid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Location value) {
                // The id is bound as given and is never left for SQLite to assign, so a caller
                // usually fills it from getLocationId first.
                stmt.bindLong(1, value.getId());
                // Nullable text fields need an explicit bindNull, because bindString does not
                // accept null.
                if (value.getImei() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getImei());
                }
                // Primitive numeric fields are bound directly and have no null case.
                stmt.bindDouble(3, value.getLatitude());
                stmt.bindDouble(4, value.getLongitude());
                stmt.bindDouble(5, value.getAccuracy());
                stmt.bindLong(6, value.getLocTime());
                stmt.bindLong(7, value.getRealTime());
                stmt.bindDouble(8, value.getSpeed());
                stmt.bindLong(9, value.getBattery());
                if (value.getAddress() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getAddress());
                }
                stmt.bindLong(11, value.getIdUsuario());
                if (value.getIdPersona() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getIdPersona());
                }
                if (value.getIdAndroid() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getIdAndroid());
                }
            }
        };
        this.__insertionAdapterOfLocationConfiguration = new EntityInsertionAdapter<LocationConfiguration>(__db) {
            @Override
            public String createQuery() {
                // Twelve placeholders, matching bind indexes 1 to 12. Only interval is numeric;
                // every other column is text.
                return "INSERT OR REPLACE INTO `LocationConfiguration`(`imei`,`interval`,`start`,`end`,`days`,`l`,`m`,`x`,`j`,`v`,`s`,`d`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocationConfiguration value) {
                if (value.getImei() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getImei());
                }
                stmt.bindLong(2, value.getInterval());
                if (value.getStart() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getStart());
                }
                if (value.getEnd() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getEnd());
                }
                if (value.getDays() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDays());
                }
                // The remaining single-letter text columns repeat the same null check at indexes 6
                // to 12.
                if (value.getL() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getL());
                }
                if (value.getM() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getM());
                }
                if (value.getX() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getX());
                }
                if (value.getJ() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getJ());
                }
                if (value.getV() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getV());
                }
                if (value.getS() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getS());
                }
                if (value.getD() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getD());
                }
            }
        };
        this.__deletionAdapterOfLocation = new EntityDeletionOrUpdateAdapter<Location>(__db) {
            @Override
            public String createQuery() {
                // Matching on id alone means a Location whose id is not in the table deletes
                // nothing, and no error is raised.
                return "DELETE FROM `Location` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Location value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    // Returns the row id of the inserted row. When OR REPLACE swaps out an existing row, this is
    // the id of the new row.
    @Override
    public long insertLocation(Location location) {
        // beginTransaction sits before the try, so the finally block only ever ends a transaction
        // that was actually opened.
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfLocation.insertAndReturnId(location);
            // This line is reached only if the insert did not throw. Without it, endTransaction
            // rolls the insert back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Commits if the transaction was marked successful; otherwise it rolls back, and any
            // exception still propagates to the caller.
            __db.endTransaction();
        }
    }

    @Override
    public void insertLocationConfiguration(LocationConfiguration locationConfiguration) {
        __db.beginTransaction();
        try {
            // The row id is dropped here, unlike in insertLocation.
            __insertionAdapterOfLocationConfiguration.insert(locationConfiguration);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteLocation(Location location) {
        __db.beginTransaction();
        try {
            // handle reports how many rows were affected, but the count is discarded, so callers
            // cannot tell whether a row was removed.
            __deletionAdapterOfLocation.handle(location);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long getLocationId() {
        final String _sql = "SELECT IFNULL(MAX(id) + 1, 1) FROM Location";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final long _result;
            // An aggregate query without GROUP BY always yields one row, so the 0 branch is only a
            // guard.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement in finally frees both even when
            // reading throws.
            _cursor.close();
            // release hands the RoomSQLiteQuery back to Room's pool; each acquire must be paired
            // with exactly one release.
            _statement.release();
        }
    }

    @Override
    public List<Location> getLocations() {
        // Rows come back in ascending id order, which is also insertion order when ids come from
        // getLocationId.
        final String _sql = "SELECT * FROM Location ORDER BY id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once, before the loop. A missing column throws
            // IllegalArgumentException before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
            final int _cursorIndexOfLocTime = _cursor.getColumnIndexOrThrow("locTime");
            final int _cursorIndexOfRealTime = _cursor.getColumnIndexOrThrow("realTime");
            final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
            final int _cursorIndexOfBattery = _cursor.getColumnIndexOrThrow("battery");
            final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
            final int _cursorIndexOfIdUsuario = _cursor.getColumnIndexOrThrow("idUsuario");
            final int _cursorIndexOfIdPersona = _cursor.getColumnIndexOrThrow("idPersona");
            final int _cursorIndexOfIdAndroid = _cursor.getColumnIndexOrThrow("idAndroid");
            // The list is pre-sized from the row count. An empty table gives an empty list, never
            // null.
            final List<Location> _result = new ArrayList<Location>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row exactly once.
            while(_cursor.moveToNext()) {
                final Location _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpImei;
                // getString returns null for a NULL column, so text fields stored through bindNull
                // come back as null.
                _tmpImei = _cursor.getString(_cursorIndexOfImei);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final float _tmpAccuracy;
                // Accuracy and speed were written with bindDouble but are read back as float,
                // matching the local variable types handed to the constructor.
                _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
                final long _tmpLocTime;
                _tmpLocTime = _cursor.getLong(_cursorIndexOfLocTime);
                final long _tmpRealTime;
                _tmpRealTime = _cursor.getLong(_cursorIndexOfRealTime);
                final float _tmpSpeed;
                _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
                final int _tmpBattery;
                _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                final int _tmpIdUsuario;
                _tmpIdUsuario = _cursor.getInt(_cursorIndexOfIdUsuario);
                final String _tmpIdPersona;
                _tmpIdPersona = _cursor.getString(_cursorIndexOfIdPersona);
                final String _tmpIdAndroid;
                _tmpIdAndroid = _cursor.getString(_cursorIndexOfIdAndroid);
                // Constructor arguments follow the same column order used by the insertion
                // statement.
                _item = new Location(_tmpId,_tmpImei,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpLocTime,_tmpRealTime,_tmpSpeed,_tmpBattery,_tmpAddress,_tmpIdUsuario,_tmpIdPersona,_tmpIdAndroid);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LocationConfiguration getLocationConfiguration() {
        // With several rows present, the query does not fix which one is returned, because there
        // is no ORDER BY.
        final String _sql = "SELECT * FROM LocationConfiguration LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // As in getLocations, every column must exist, or this throws even when the table is
            // empty.
            final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
            final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
            final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
            final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
            final int _cursorIndexOfDays = _cursor.getColumnIndexOrThrow("days");
            final int _cursorIndexOfL = _cursor.getColumnIndexOrThrow("l");
            final int _cursorIndexOfM = _cursor.getColumnIndexOrThrow("m");
            final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
            final int _cursorIndexOfJ = _cursor.getColumnIndexOrThrow("j");
            final int _cursorIndexOfV = _cursor.getColumnIndexOrThrow("v");
            final int _cursorIndexOfS = _cursor.getColumnIndexOrThrow("s");
            final int _cursorIndexOfD = _cursor.getColumnIndexOrThrow("d");
            final LocationConfiguration _result;
            // An empty table makes this return null, so callers must check for null before using
            // the configuration.
            if(_cursor.moveToFirst()) {
                final String _tmpImei;
                _tmpImei = _cursor.getString(_cursorIndexOfImei);
                final long _tmpInterval;
                // Interval is the only numeric column read here; the rest are nullable strings.
                _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
                final String _tmpStart;
                _tmpStart = _cursor.getString(_cursorIndexOfStart);
                final String _tmpEnd;
                _tmpEnd = _cursor.getString(_cursorIndexOfEnd);
                final String _tmpDays;
                _tmpDays = _cursor.getString(_cursorIndexOfDays);
                final String _tmpL;
                _tmpL = _cursor.getString(_cursorIndexOfL);
                final String _tmpM;
                _tmpM = _cursor.getString(_cursorIndexOfM);
                final String _tmpX;
                _tmpX = _cursor.getString(_cursorIndexOfX);
                final String _tmpJ;
                _tmpJ = _cursor.getString(_cursorIndexOfJ);
                final String _tmpV;
                _tmpV = _cursor.getString(_cursorIndexOfV);
                final String _tmpS;
                _tmpS = _cursor.getString(_cursorIndexOfS);
                final String _tmpD;
                _tmpD = _cursor.getString(_cursorIndexOfD);
                _result = new LocationConfiguration(_tmpImei,_tmpInterval,_tmpStart,_tmpEnd,_tmpDays,_tmpL,_tmpM,_tmpX,_tmpJ,_tmpV,_tmpS,_tmpD);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
