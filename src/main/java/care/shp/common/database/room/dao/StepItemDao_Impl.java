/*
 * Stores and reads StepItem rows in the SQLite table STEP through Room, implementing StepItemDao.
 * The constructor builds reusable write statements: an INSERT OR REPLACE adapter, a delete-by-seq
 * adapter and three shared UPDATE/DELETE statements. The write methods acquire these and run them
 * inside their own transaction. Read methods bind arguments to a pooled query, walk the cursor and
 * rebuild StepItem objects, converting Date columns through the one DateTypeConvert field that
 * also converts Dates on the way in. Two aggregate queries bucket steps by the local calendar day
 * or the local hour of the `to` timestamp.
 */
package care.shp.common.database.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import care.shp.common.database.room.typeconvert.DateTypeConvert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Each method opens and closes its own statement or cursor and, for writes, its own transaction,
 * so the instance keeps no per-call state beyond the reusable statements built in the constructor.
 */
@SuppressWarnings("unchecked")
public final class StepItemDao_Impl implements StepItemDao {
  /**
   * Database whose transactions and query pool back every call; set once in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Writes one row per StepItem; insert and insertAll both reuse it.
   */
  private final EntityInsertionAdapter<StepItem> __insertionAdapterOfStepItem;

  /**
   * Turns a Date into a long timestamp for binding and back again for reading. The insert adapter,
   * has, update and every entity read share it, so values written and read go through the same
   * conversion.
   */
  private final DateTypeConvert __dateTypeConvert = new DateTypeConvert();

  /**
   * Deletes by seq only; every other field of the passed item is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<StepItem> __deletionAdapterOfStepItem;

  /**
   * Shared statements are compiled once and reused; acquire and release hand each one to a single
   * caller at a time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLegacyData;

  /**
   * Only builds the statement objects; no SQL runs until a method acquires one.
   */
  public StepItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStepItem = new EntityInsertionAdapter<StepItem>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that conflicts with an existing row on a uniqueness
        // constraint replaces it. nullif(?, 0) writes a seq of 0 as NULL, which lets SQLite choose
        // the key when seq is the table's integer primary key; any other seq is written as is.
        return "INSERT OR REPLACE INTO `STEP` (`millis`,`createDt`,`updateDt`,`packageNm`,`device`,`from`,`to`,`step`,`seq`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StepItem value) {
        stmt.bindLong(1, value.getMillis());
        // Nullable strings go through bindNull, because Android's bindString rejects a null value.
        if (value.getCreateDtm() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCreateDtm());
        }
        final Long _tmp;
        // updateDt is nullable: a null Date skips the converter and is stored as SQL NULL.
        _tmp = value.getUpdateDtm() == null ? null : __dateTypeConvert.toTimeStamp(value.getUpdateDtm());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.getPackageNm() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPackageNm());
        }
        if (value.getDevice() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDevice());
        }
        // from and to are bound straight as longs with no null branch, matching the read side,
        // which reads both columns with getLong.
        stmt.bindLong(6, __dateTypeConvert.toTimeStamp(value.getFrom()));
        stmt.bindLong(7, __dateTypeConvert.toTimeStamp(value.getTo()));
        stmt.bindLong(8, value.getStep());
        // The raw seq is bound here; nullif in the query does the 0-to-NULL mapping.
        stmt.bindLong(9, value.getSeq());
      }
    };
    this.__deletionAdapterOfStepItem = new EntityDeletionOrUpdateAdapter<StepItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `STEP` WHERE `seq` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StepItem value) {
        // Only the key is bound; an item whose seq matches no row deletes nothing.
        stmt.bindLong(1, value.getSeq());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in STEP is removed.
        final String _query = "DELETE FROM STEP";
        return _query;
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on packageNm and `to` only, so every row of that package ending at that time
        // gets the new step and updateDt. `to` and `from` are quoted because TO and FROM are SQL
        // keywords.
        final String _query = "UPDATE STEP SET step = (?), updateDt = (?) WHERE packageNm = (?) AND `to` = (?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteLegacyData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // For each (packageNm, createDt) group, the subquery finds the latest updateDt. A row is
        // removed only when its updateDt is not among those maxima and its createDt sorts before
        // the bound text. Example: a group with updateDt 100, 200 and 300 keeps the 300 row, and
        // loses the other two if their createDt is old enough and neither value is another group's
        // maximum. A row with NULL updateDt never passes NOT IN, and a NULL maximum in the
        // subquery makes NOT IN NULL for every row.
        final String _query = "DELETE FROM STEP WHERE updateDt NOT IN (SELECT MAX(updateDt) FROM STEP GROUP BY packageNm, createDt) AND createDt < (?)";
        return _query;
      }
    };
  }

  /**
   * The Date converter is created in this class, so the database has to supply none.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final StepItem stepItem) {
    // Room's guard, which throws if this blocking call is made where an active suspending
    // transaction would be stalled by it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
      // the write back.
      __insertionAdapterOfStepItem.insert(stepItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final StepItem... stepItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole array is written in one transaction, so a failure on any item rolls back the
      // items before it. An empty array runs no statement and commits an empty transaction.
      __insertionAdapterOfStepItem.insert(stepItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final StepItem stepItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the item's seq and runs the DELETE; the row count it returns is dropped here.
      __deletionAdapterOfStepItem.handle(stepItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. The outer finally returns it even when the
    // delete or the transaction fails, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deleteLegacyData(final String currentCreateDt) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLegacyData.acquire();
    int _argIndex = 1;
    // The argument is compared with createDt as text, so ordering follows character order rather
    // than numeric value.
    _stmt.bindString(_argIndex, currentCreateDt);
    try {
      __db.beginTransaction();
      try {
        // Number of rows deleted, 0 when nothing qualifies.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteLegacyData.release(_stmt);
    }
  }

  @Override
  public List<StepItem> getAll() {
    final String _sql = "SELECT * FROM STEP";
    // A pooled query with zero argument slots; release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false returns the live cursor without copying it, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up once by name before the loop. A missing column throws
      // IllegalArgumentException, so renaming a STEP column breaks every read below.
      final int _cursorIndexOfMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "millis");
      final int _cursorIndexOfCreateDtm = CursorUtil.getColumnIndexOrThrow(_cursor, "createDt");
      final int _cursorIndexOfUpdateDtm = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDt");
      final int _cursorIndexOfPackageNm = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNm");
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfStep = CursorUtil.getColumnIndexOrThrow(_cursor, "step");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      // Presized to the row count; an empty table gives an empty list, never null.
      final List<StepItem> _result = new ArrayList<StepItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StepItem _item;
        final long _tmpMillis;
        _tmpMillis = _cursor.getLong(_cursorIndexOfMillis);
        final String _tmpCreateDtm;
        // createDt, packageNm and device may be NULL and then become null fields.
        if (_cursor.isNull(_cursorIndexOfCreateDtm)) {
          _tmpCreateDtm = null;
        } else {
          _tmpCreateDtm = _cursor.getString(_cursorIndexOfCreateDtm);
        }
        final Date _tmpUpdateDtm;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDtm)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDtm);
        }
        // A NULL updateDt stays a null Date; any other value goes through the converter.
        _tmpUpdateDtm = _tmp == null ? null : __dateTypeConvert.fromTimeStamp(_tmp);
        final String _tmpPackageNm;
        if (_cursor.isNull(_cursorIndexOfPackageNm)) {
          _tmpPackageNm = null;
        } else {
          _tmpPackageNm = _cursor.getString(_cursorIndexOfPackageNm);
        }
        final String _tmpDevice;
        if (_cursor.isNull(_cursorIndexOfDevice)) {
          _tmpDevice = null;
        } else {
          _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        }
        final Date _tmpFrom;
        final long _tmp_1;
        // from and to are always passed to the converter; Android's cursor reads a NULL in these
        // columns as 0 before conversion.
        _tmp_1 = _cursor.getLong(_cursorIndexOfFrom);
        _tmpFrom = __dateTypeConvert.fromTimeStamp(_tmp_1);
        final Date _tmpTo;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfTo);
        _tmpTo = __dateTypeConvert.fromTimeStamp(_tmp_2);
        final long _tmpStep;
        _tmpStep = _cursor.getLong(_cursorIndexOfStep);
        // The constructor takes the eight non-key columns in table order; seq is applied
        // afterwards with setSeq.
        _item = new StepItem(_tmpMillis,_tmpCreateDtm,_tmpUpdateDtm,_tmpPackageNm,_tmpDevice,_tmpFrom,_tmpTo,_tmpStep);
        final long _tmpSeq;
        _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
        _item.setSeq(_tmpSeq);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StepItem> getList(final String createDt) {
    // Returns every row whose createDt equals the argument exactly; with no ORDER BY, the row
    // order is not guaranteed.
    final String _sql = "SELECT * FROM STEP WHERE createDt = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, createDt);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "millis");
      final int _cursorIndexOfCreateDtm = CursorUtil.getColumnIndexOrThrow(_cursor, "createDt");
      final int _cursorIndexOfUpdateDtm = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDt");
      final int _cursorIndexOfPackageNm = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNm");
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfStep = CursorUtil.getColumnIndexOrThrow(_cursor, "step");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final List<StepItem> _result = new ArrayList<StepItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StepItem _item;
        final long _tmpMillis;
        _tmpMillis = _cursor.getLong(_cursorIndexOfMillis);
        final String _tmpCreateDtm;
        if (_cursor.isNull(_cursorIndexOfCreateDtm)) {
          _tmpCreateDtm = null;
        } else {
          _tmpCreateDtm = _cursor.getString(_cursorIndexOfCreateDtm);
        }
        final Date _tmpUpdateDtm;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDtm)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDtm);
        }
        _tmpUpdateDtm = _tmp == null ? null : __dateTypeConvert.fromTimeStamp(_tmp);
        final String _tmpPackageNm;
        if (_cursor.isNull(_cursorIndexOfPackageNm)) {
          _tmpPackageNm = null;
        } else {
          _tmpPackageNm = _cursor.getString(_cursorIndexOfPackageNm);
        }
        final String _tmpDevice;
        if (_cursor.isNull(_cursorIndexOfDevice)) {
          _tmpDevice = null;
        } else {
          _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        }
        final Date _tmpFrom;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfFrom);
        _tmpFrom = __dateTypeConvert.fromTimeStamp(_tmp_1);
        final Date _tmpTo;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfTo);
        _tmpTo = __dateTypeConvert.fromTimeStamp(_tmp_2);
        final long _tmpStep;
        _tmpStep = _cursor.getLong(_cursorIndexOfStep);
        _item = new StepItem(_tmpMillis,_tmpCreateDtm,_tmpUpdateDtm,_tmpPackageNm,_tmpDevice,_tmpFrom,_tmpTo,_tmpStep);
        final long _tmpSeq;
        _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
        _item.setSeq(_tmpSeq);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StepItem> getBetween(final String fromCreateDt, final String toCreateDt) {
    // BETWEEN includes both ends and compares text. With bounds "100" and "300", rows with "100",
    // "200" and "300" match, and so does "1000", since it sorts between them. If fromCreateDt
    // sorts after toCreateDt, the list is empty.
    final String _sql = "SELECT * FROM STEP WHERE createDt BETWEEN (?) AND (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, fromCreateDt);
    _argIndex = 2;
    _statement.bindString(_argIndex, toCreateDt);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "millis");
      final int _cursorIndexOfCreateDtm = CursorUtil.getColumnIndexOrThrow(_cursor, "createDt");
      final int _cursorIndexOfUpdateDtm = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDt");
      final int _cursorIndexOfPackageNm = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNm");
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfStep = CursorUtil.getColumnIndexOrThrow(_cursor, "step");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final List<StepItem> _result = new ArrayList<StepItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StepItem _item;
        final long _tmpMillis;
        _tmpMillis = _cursor.getLong(_cursorIndexOfMillis);
        final String _tmpCreateDtm;
        if (_cursor.isNull(_cursorIndexOfCreateDtm)) {
          _tmpCreateDtm = null;
        } else {
          _tmpCreateDtm = _cursor.getString(_cursorIndexOfCreateDtm);
        }
        final Date _tmpUpdateDtm;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDtm)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDtm);
        }
        _tmpUpdateDtm = _tmp == null ? null : __dateTypeConvert.fromTimeStamp(_tmp);
        final String _tmpPackageNm;
        if (_cursor.isNull(_cursorIndexOfPackageNm)) {
          _tmpPackageNm = null;
        } else {
          _tmpPackageNm = _cursor.getString(_cursorIndexOfPackageNm);
        }
        final String _tmpDevice;
        if (_cursor.isNull(_cursorIndexOfDevice)) {
          _tmpDevice = null;
        } else {
          _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        }
        final Date _tmpFrom;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfFrom);
        _tmpFrom = __dateTypeConvert.fromTimeStamp(_tmp_1);
        final Date _tmpTo;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfTo);
        _tmpTo = __dateTypeConvert.fromTimeStamp(_tmp_2);
        final long _tmpStep;
        _tmpStep = _cursor.getLong(_cursorIndexOfStep);
        _item = new StepItem(_tmpMillis,_tmpCreateDtm,_tmpUpdateDtm,_tmpPackageNm,_tmpDevice,_tmpFrom,_tmpTo,_tmpStep);
        final long _tmpSeq;
        _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
        _item.setSeq(_tmpSeq);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StepItem> getSamsungHealthDailyList(final String lastSeq) {
    // GROUP BY gives one row per createDt. Because MAX(step) is the only aggregate, SQLite fills
    // the bare * columns from the row holding the largest step, so each item is its group's
    // highest-step row; on a tie, one of the tied rows is used. The extra aggregate column has its
    // own name, so looking up "step" by name still finds the bare column.
    final String _sql = "SELECT *, MAX(step) FROM STEP WHERE createDt > (?) GROUP BY createDt";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The bound value is compared with createDt using > as text, so only groups whose createDt
    // sorts strictly after it are returned.
    _statement.bindString(_argIndex, lastSeq);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "millis");
      final int _cursorIndexOfCreateDtm = CursorUtil.getColumnIndexOrThrow(_cursor, "createDt");
      final int _cursorIndexOfUpdateDtm = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDt");
      final int _cursorIndexOfPackageNm = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNm");
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfStep = CursorUtil.getColumnIndexOrThrow(_cursor, "step");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final List<StepItem> _result = new ArrayList<StepItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StepItem _item;
        final long _tmpMillis;
        _tmpMillis = _cursor.getLong(_cursorIndexOfMillis);
        final String _tmpCreateDtm;
        if (_cursor.isNull(_cursorIndexOfCreateDtm)) {
          _tmpCreateDtm = null;
        } else {
          _tmpCreateDtm = _cursor.getString(_cursorIndexOfCreateDtm);
        }
        final Date _tmpUpdateDtm;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDtm)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDtm);
        }
        _tmpUpdateDtm = _tmp == null ? null : __dateTypeConvert.fromTimeStamp(_tmp);
        final String _tmpPackageNm;
        if (_cursor.isNull(_cursorIndexOfPackageNm)) {
          _tmpPackageNm = null;
        } else {
          _tmpPackageNm = _cursor.getString(_cursorIndexOfPackageNm);
        }
        final String _tmpDevice;
        if (_cursor.isNull(_cursorIndexOfDevice)) {
          _tmpDevice = null;
        } else {
          _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        }
        final Date _tmpFrom;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfFrom);
        _tmpFrom = __dateTypeConvert.fromTimeStamp(_tmp_1);
        final Date _tmpTo;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfTo);
        _tmpTo = __dateTypeConvert.fromTimeStamp(_tmp_2);
        final long _tmpStep;
        _tmpStep = _cursor.getLong(_cursorIndexOfStep);
        _item = new StepItem(_tmpMillis,_tmpCreateDtm,_tmpUpdateDtm,_tmpPackageNm,_tmpDevice,_tmpFrom,_tmpTo,_tmpStep);
        final long _tmpSeq;
        _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
        _item.setSeq(_tmpSeq);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public StepItem getSamsungHealthCurrentStepCount(final String today) {
    // For the fixed package name and the given createDt, selects the row with the latest `to`;
    // LIMIT 1 leaves at most one row.
    final String _sql = "SELECT * FROM STEP WHERE packageNm = 'com.sec.android.app.shealth' AND createDt = (?) order by `to` DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, today);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "millis");
      final int _cursorIndexOfCreateDtm = CursorUtil.getColumnIndexOrThrow(_cursor, "createDt");
      final int _cursorIndexOfUpdateDtm = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDt");
      final int _cursorIndexOfPackageNm = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNm");
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfStep = CursorUtil.getColumnIndexOrThrow(_cursor, "step");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final StepItem _result;
      // moveToFirst fails on an empty result, and the method then returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpMillis;
        _tmpMillis = _cursor.getLong(_cursorIndexOfMillis);
        final String _tmpCreateDtm;
        if (_cursor.isNull(_cursorIndexOfCreateDtm)) {
          _tmpCreateDtm = null;
        } else {
          _tmpCreateDtm = _cursor.getString(_cursorIndexOfCreateDtm);
        }
        final Date _tmpUpdateDtm;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDtm)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDtm);
        }
        _tmpUpdateDtm = _tmp == null ? null : __dateTypeConvert.fromTimeStamp(_tmp);
        final String _tmpPackageNm;
        if (_cursor.isNull(_cursorIndexOfPackageNm)) {
          _tmpPackageNm = null;
        } else {
          _tmpPackageNm = _cursor.getString(_cursorIndexOfPackageNm);
        }
        final String _tmpDevice;
        if (_cursor.isNull(_cursorIndexOfDevice)) {
          _tmpDevice = null;
        } else {
          _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        }
        final Date _tmpFrom;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfFrom);
        _tmpFrom = __dateTypeConvert.fromTimeStamp(_tmp_1);
        final Date _tmpTo;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfTo);
        _tmpTo = __dateTypeConvert.fromTimeStamp(_tmp_2);
        final long _tmpStep;
        _tmpStep = _cursor.getLong(_cursorIndexOfStep);
        _result = new StepItem(_tmpMillis,_tmpCreateDtm,_tmpUpdateDtm,_tmpPackageNm,_tmpDevice,_tmpFrom,_tmpTo,_tmpStep);
        final long _tmpSeq;
        _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
        _result.setSeq(_tmpSeq);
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
  public int has(final String packageNm, final Date from, final Date to) {
    // Counts the rows that match the package and both timestamps exactly. COUNT(*) always yields
    // one row, so 0 means no match.
    final String _sql = "SELECT COUNT(*) FROM STEP WHERE packageNm = (?) AND `from`= (?) AND `to` = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, packageNm);
    _argIndex = 2;
    // Dates are converted the same way as on insert, so equality holds only for the exact stored
    // timestamps.
    _statement.bindLong(_argIndex, __dateTypeConvert.toTimeStamp(from));
    _argIndex = 3;
    _statement.bindLong(_argIndex, __dateTypeConvert.toTimeStamp(to));
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // Only reached if the cursor is empty, which COUNT(*) does not produce.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int update(final String packageNm, final Date to, final long step, final Date updateDt) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    // Bind order follows the SQL placeholders rather than the parameter list: step, updateDt,
    // packageNm, then to.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, step);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, __dateTypeConvert.toTimeStamp(updateDt));
    _argIndex = 3;
    _stmt.bindString(_argIndex, packageNm);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, __dateTypeConvert.toTimeStamp(to));
    try {
      __db.beginTransaction();
      try {
        // Number of rows changed; 0 means no row had that package and `to`, and no row is inserted
        // in that case.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public long getMaxStep(final String beforeDay) {
    // Treats `to` as milliseconds since the epoch. `to`/1000 is integer division, so 1,234,567
    // becomes 1234 seconds. datetime turns that into local time, and strftime formats it as
    // eight-digit year-month-day text to compare with beforeDay. The result is the largest step
    // among rows of any package whose `to` falls on that local day.
    final String _sql = "SELECT MAX(step) AS step FROM STEP WHERE strftime('%Y%m%d', datetime(`to`/1000, 'unixepoch', 'localtime')) = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, beforeDay);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // An aggregate without GROUP BY always returns one row. With no matching rows, MAX is NULL,
      // which getLong reads as 0, so 0 is returned in that case too.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StepItemDao.StepGraphData> getDailyStepList(final String today) {
    // `to`/1000.0 keeps fractional seconds. strftime('%H') gives the local hour as text '00' to
    // '23', and the cast turns it into 0 to 23. Rows of the given createDt are grouped per hour,
    // and each hour keeps its largest step. For example, rows ending at local 14:05 with 300 steps
    // and 14:50 with 900 give one entry (14, 900). Hours without rows are absent, and with no
    // ORDER BY the list order is not guaranteed.
    final String _sql = "SELECT CAST(strftime('%H', `to`/1000.0, 'unixepoch', 'localtime') as Int) as time, MAX(step) as step FROM STEP WHERE createDt = (?) GROUP BY time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, today);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<StepItemDao.StepGraphData> _result = new ArrayList<StepItemDao.StepGraphData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StepItemDao.StepGraphData _item;
        final int _tmpTime;
        // Columns are read by position: 0 is the hour and 1 is the step, matching the SELECT list.
        _tmpTime = _cursor.getInt(0);
        final long _tmpStep;
        _tmpStep = _cursor.getLong(1);
        _item = new StepItemDao.StepGraphData(_tmpTime,_tmpStep);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
