/*
 * Stores and reads StatisticsEntry rows in the `statistics` SQLite table through a Room database.
 * The constructor builds one adapter per entity operation and three shared statements for deletes
 * by condition. Each write method wraps its work in a transaction on __db, so a thrown error
 * leaves the table unchanged. Periods and dates cross into SQL as text through
 * StatisticsPeriodEnumConverter and DateConverter, and nullable counts and amounts map to SQL NULL
 * in both directions. Reads bind their arguments when the method is called, but the query runs
 * only when the returned Single or Maybe is subscribed; the entry is then built column by column
 * from the cursor.
 */
package be.soldara.bipt.qos3.android_plugin.storage;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import be.soldara.bipt.qos3.android_plugin.converters.DateConverter;
import be.soldara.bipt.qos3.android_plugin.converters.StatisticsPeriodEnumConverter;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every member below works on the one RoomDatabase passed in, so they all share its connection and
 * transaction state.
 */
public class StatisticsDao_Impl implements StatisticsDao {
  /**
   * Database that every statement and transaction in this class runs on; it is set once by the
   * constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole entries with INSERT OR REPLACE; insert and insertAll both use it, so a change to
   * its binding affects both.
   */
  private final EntityInsertionAdapter __insertionAdapterOfStatisticsEntry;

  /**
   * Removes the row matching an entry's id; delete uses it.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfStatisticsEntry;

  /**
   * Rewrites every column of the row whose id matches the entry; update uses it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfStatisticsEntry;

  /**
   * Statement with no entity binding, borrowed with acquire and handed back with release in
   * deleteAll so it can be reused on later calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Borrowed in deleteOneById; its single placeholder is rebound on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOneById;

  /**
   * Borrowed in deleteAllBefore; its placeholder takes the converted date text.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBefore;

  public StatisticsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStatisticsEntry = new EntityInsertionAdapter<StatisticsEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entry whose id was never set is not
        // written with key 0. OR REPLACE means a conflicting row, such as one with the same id, is
        // overwritten instead of the insert failing. The ten placeholders follow the column list
        // order, which bind below must keep.
        return "INSERT OR REPLACE INTO `statistics`(`id`,`period`,`start`,`end`,`numberOfTests`,`numberOfManualTests`,`numberOfAutomaticTests`,`transferred`,`transferredOnCellular`,`quotaUsage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatisticsEntry value) {
        // The id is bound as a plain long; a value of 0 here is the one nullif turns into NULL.
        stmt.bindLong(1, value.getId());
        final String _tmp;
        // The period is stored as the converter's text, so that mapping has to keep matching the
        // text already saved in existing rows, or reads and the period filter stop finding them.
        _tmp = StatisticsPeriodEnumConverter.toString(value.getPeriod());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        // Start and end are stored as DateConverter text, and the date filters below compare that
        // text, so its format decides how dates order inside SQL.
        _tmp_1 = DateConverter.toString(value.getStart());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = DateConverter.toString(value.getEnd());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        if (value.getNumberOfTests() == null) {
          stmt.bindNull(5);
        } else {
          // Integer counts are widened to long for binding; for example 7 tests binds 7L at
          // position 5.
          stmt.bindLong(5, value.getNumberOfTests());
        }
        if (value.getNumberOfManualTests() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getNumberOfManualTests());
        }
        if (value.getNumberOfAutomaticTests() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getNumberOfAutomaticTests());
        }
        if (value.getTransferred() == null) {
          stmt.bindNull(8);
        } else {
          // Amounts bind as SQL REAL; a null stays NULL rather than 0.0, so reads can tell an
          // unknown amount from zero.
          stmt.bindDouble(8, value.getTransferred());
        }
        if (value.getTransferredOnCellular() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getTransferredOnCellular());
        }
        if (value.getQuotaUsage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getQuotaUsage());
        }
      }
    };
    this.__deletionAdapterOfStatisticsEntry = new EntityDeletionOrUpdateAdapter<StatisticsEntry>(__db) {
      @Override
      public String createQuery() {
        // Only the id locates the row, and the entry's other fields are ignored, so an entry that
        // carries just the right id deletes the stored one.
        return "DELETE FROM `statistics` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatisticsEntry value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfStatisticsEntry = new EntityDeletionOrUpdateAdapter<StatisticsEntry>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement on a constraint violation, so handle throws and
        // update's transaction rolls back. The entry's id is both the new value and the WHERE key,
        // so update cannot move a row to a different id. An id with no stored row changes nothing
        // and raises no error.
        return "UPDATE OR ABORT `statistics` SET `id` = ?,`period` = ?,`start` = ?,`end` = ?,`numberOfTests` = ?,`numberOfManualTests` = ?,`numberOfAutomaticTests` = ?,`transferred` = ?,`transferredOnCellular` = ?,`quotaUsage` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatisticsEntry value) {
        // Positions 1 to 10 mirror the insert binding exactly; position 11 is the WHERE key.
        stmt.bindLong(1, value.getId());
        final String _tmp;
        _tmp = StatisticsPeriodEnumConverter.toString(value.getPeriod());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = DateConverter.toString(value.getStart());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = DateConverter.toString(value.getEnd());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        if (value.getNumberOfTests() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getNumberOfTests());
        }
        if (value.getNumberOfManualTests() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getNumberOfManualTests());
        }
        if (value.getNumberOfAutomaticTests() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getNumberOfAutomaticTests());
        }
        if (value.getTransferred() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getTransferred());
        }
        if (value.getTransferredOnCellular() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getTransferredOnCellular());
        }
        if (value.getQuotaUsage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getQuotaUsage());
        }
        // Binding the same id again ties the SET list to the existing row; for example an entry
        // with id 5 rewrites row 5 and leaves its id at 5.
        stmt.bindLong(11, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the whole table; there is no WHERE and no argument to bind.
        final String _query = "DELETE FROM statistics";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOneById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unquoted id works here because it is not an SQL keyword, unlike `end` in the next
        // statement.
        final String _query = "DELETE FROM statistics WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // `end` is quoted because END is an SQL keyword. A row whose end is NULL never satisfies
        // the comparison, so entries with no end survive deleteAllBefore.
        final String _query = "DELETE FROM statistics WHERE `end` < ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(StatisticsEntry entry) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfStatisticsEntry.insertAndReturnId(entry);
      // Success is marked after the write and before endTransaction; without this call
      // endTransaction would discard the insert.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(StatisticsEntry... entries) {
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfStatisticsEntry.insertAndReturnIdsArray(entries);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(StatisticsEntry entry) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfStatisticsEntry.handle(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(StatisticsEntry entry) {
    __db.beginTransaction();
    try {
      __updateAdapterOfStatisticsEntry.handle(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released after endTransaction in
    // finally, so it is handed back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteOneById(int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOneById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The borrowed statement is bound on every call, replacing any value from its last use; for
      // example deleteOneById(5) binds 5 at position 1.
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOneById.release(_stmt);
    }
  }

  @Override
  public void deleteAllBefore(Date date) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBefore.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final String _tmp;
      _tmp = DateConverter.toString(date);
      // If the converter yields null, NULL is bound and `end < NULL` is never true, so no row is
      // deleted.
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllBefore.release(_stmt);
    }
  }

  @Override
  public Single<StatisticsEntry> getOneById(int id) {
    // LIMIT 1 means at most one row reaches the cursor.
    final String _sql = "SELECT * FROM statistics WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // fromCallable defers the query until subscription, and the callable is responsible for
    // closing the cursor and releasing _statement.
    return Single.fromCallable(new Callable<StatisticsEntry>() {
      @Override
      public StatisticsEntry call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once. getColumnIndexOrThrow throws if the
          // result lacks a column, and the Single reports that as an error.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPeriod = _cursor.getColumnIndexOrThrow("period");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfNumberOfTests = _cursor.getColumnIndexOrThrow("numberOfTests");
          final int _cursorIndexOfNumberOfManualTests = _cursor.getColumnIndexOrThrow("numberOfManualTests");
          final int _cursorIndexOfNumberOfAutomaticTests = _cursor.getColumnIndexOrThrow("numberOfAutomaticTests");
          final int _cursorIndexOfTransferred = _cursor.getColumnIndexOrThrow("transferred");
          final int _cursorIndexOfTransferredOnCellular = _cursor.getColumnIndexOrThrow("transferredOnCellular");
          final int _cursorIndexOfQuotaUsage = _cursor.getColumnIndexOrThrow("quotaUsage");
          final StatisticsEntry _result;
          // moveToFirst returns false on an empty cursor, which leaves _result null.
          if(_cursor.moveToFirst()) {
            _result = new StatisticsEntry();
            final int _tmpId;
            // The id is read as a primitive int with no isNull check, unlike the counts and
            // amounts below.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfPeriod);
            final StatisticsEntry.PeriodEnum _tmpPeriod;
            // The stored text goes to the converter as it is, null included; start and end below
            // are handled the same way.
            _tmpPeriod = StatisticsPeriodEnumConverter.toEnum(_tmp);
            _result.setPeriod(_tmpPeriod);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfStart);
            final Date _tmpStart;
            _tmpStart = DateConverter.toDate(_tmp_1);
            _result.setStart(_tmpStart);
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfEnd);
            final Date _tmpEnd;
            _tmpEnd = DateConverter.toDate(_tmp_2);
            _result.setEnd(_tmpEnd);
            final Integer _tmpNumberOfTests;
            // isNull is checked first because getInt cannot express null; a NULL column leaves the
            // Integer null instead of turning it into a number.
            if (_cursor.isNull(_cursorIndexOfNumberOfTests)) {
              _tmpNumberOfTests = null;
            } else {
              _tmpNumberOfTests = _cursor.getInt(_cursorIndexOfNumberOfTests);
            }
            _result.setNumberOfTests(_tmpNumberOfTests);
            final Integer _tmpNumberOfManualTests;
            if (_cursor.isNull(_cursorIndexOfNumberOfManualTests)) {
              _tmpNumberOfManualTests = null;
            } else {
              _tmpNumberOfManualTests = _cursor.getInt(_cursorIndexOfNumberOfManualTests);
            }
            _result.setNumberOfManualTests(_tmpNumberOfManualTests);
            final Integer _tmpNumberOfAutomaticTests;
            if (_cursor.isNull(_cursorIndexOfNumberOfAutomaticTests)) {
              _tmpNumberOfAutomaticTests = null;
            } else {
              _tmpNumberOfAutomaticTests = _cursor.getInt(_cursorIndexOfNumberOfAutomaticTests);
            }
            _result.setNumberOfAutomaticTests(_tmpNumberOfAutomaticTests);
            final Double _tmpTransferred;
            // Amounts follow the same NULL check, so a value stored as NULL reads back as null,
            // not 0.0.
            if (_cursor.isNull(_cursorIndexOfTransferred)) {
              _tmpTransferred = null;
            } else {
              _tmpTransferred = _cursor.getDouble(_cursorIndexOfTransferred);
            }
            _result.setTransferred(_tmpTransferred);
            final Double _tmpTransferredOnCellular;
            if (_cursor.isNull(_cursorIndexOfTransferredOnCellular)) {
              _tmpTransferredOnCellular = null;
            } else {
              _tmpTransferredOnCellular = _cursor.getDouble(_cursorIndexOfTransferredOnCellular);
            }
            _result.setTransferredOnCellular(_tmpTransferredOnCellular);
            final Double _tmpQuotaUsage;
            if (_cursor.isNull(_cursorIndexOfQuotaUsage)) {
              _tmpQuotaUsage = null;
            } else {
              _tmpQuotaUsage = _cursor.getDouble(_cursorIndexOfQuotaUsage);
            }
            _result.setQuotaUsage(_tmpQuotaUsage);
          } else {
            _result = null;
          }
          // A missing row becomes an EmptyResultSetException that carries the SQL, and it reaches
          // subscribers through onError, because a Single cannot emit null.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the statement run even when mapping throws. Release
          // hands the query object back to Room's shared pool, so _statement must not be touched
          // after this.
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  @Override
  public Single<List<StatisticsEntry>> getAll() {
    final String _sql = "SELECT * FROM statistics";
    // The query has zero arguments, so nothing is bound before the callable runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<StatisticsEntry>>() {
      @Override
      public List<StatisticsEntry> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPeriod = _cursor.getColumnIndexOrThrow("period");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfNumberOfTests = _cursor.getColumnIndexOrThrow("numberOfTests");
          final int _cursorIndexOfNumberOfManualTests = _cursor.getColumnIndexOrThrow("numberOfManualTests");
          final int _cursorIndexOfNumberOfAutomaticTests = _cursor.getColumnIndexOrThrow("numberOfAutomaticTests");
          final int _cursorIndexOfTransferred = _cursor.getColumnIndexOrThrow("transferred");
          final int _cursorIndexOfTransferredOnCellular = _cursor.getColumnIndexOrThrow("transferredOnCellular");
          final int _cursorIndexOfQuotaUsage = _cursor.getColumnIndexOrThrow("quotaUsage");
          // Sizing the list from getCount avoids regrowth. An empty table yields an empty list,
          // which the Single emits as a normal value, not an error.
          final List<StatisticsEntry> _result = new ArrayList<StatisticsEntry>(_cursor.getCount());
          // moveToNext starts from the position before the first row, so it visits each row
          // exactly once.
          while(_cursor.moveToNext()) {
            final StatisticsEntry _item;
            _item = new StatisticsEntry();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfPeriod);
            final StatisticsEntry.PeriodEnum _tmpPeriod;
            // Rows are mapped the same way as in getOneById, but into a fresh _item per row that
            // is added to the list.
            _tmpPeriod = StatisticsPeriodEnumConverter.toEnum(_tmp);
            _item.setPeriod(_tmpPeriod);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfStart);
            final Date _tmpStart;
            _tmpStart = DateConverter.toDate(_tmp_1);
            _item.setStart(_tmpStart);
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfEnd);
            final Date _tmpEnd;
            _tmpEnd = DateConverter.toDate(_tmp_2);
            _item.setEnd(_tmpEnd);
            final Integer _tmpNumberOfTests;
            if (_cursor.isNull(_cursorIndexOfNumberOfTests)) {
              _tmpNumberOfTests = null;
            } else {
              _tmpNumberOfTests = _cursor.getInt(_cursorIndexOfNumberOfTests);
            }
            _item.setNumberOfTests(_tmpNumberOfTests);
            final Integer _tmpNumberOfManualTests;
            if (_cursor.isNull(_cursorIndexOfNumberOfManualTests)) {
              _tmpNumberOfManualTests = null;
            } else {
              _tmpNumberOfManualTests = _cursor.getInt(_cursorIndexOfNumberOfManualTests);
            }
            _item.setNumberOfManualTests(_tmpNumberOfManualTests);
            final Integer _tmpNumberOfAutomaticTests;
            if (_cursor.isNull(_cursorIndexOfNumberOfAutomaticTests)) {
              _tmpNumberOfAutomaticTests = null;
            } else {
              _tmpNumberOfAutomaticTests = _cursor.getInt(_cursorIndexOfNumberOfAutomaticTests);
            }
            _item.setNumberOfAutomaticTests(_tmpNumberOfAutomaticTests);
            final Double _tmpTransferred;
            if (_cursor.isNull(_cursorIndexOfTransferred)) {
              _tmpTransferred = null;
            } else {
              _tmpTransferred = _cursor.getDouble(_cursorIndexOfTransferred);
            }
            _item.setTransferred(_tmpTransferred);
            final Double _tmpTransferredOnCellular;
            if (_cursor.isNull(_cursorIndexOfTransferredOnCellular)) {
              _tmpTransferredOnCellular = null;
            } else {
              _tmpTransferredOnCellular = _cursor.getDouble(_cursorIndexOfTransferredOnCellular);
            }
            _item.setTransferredOnCellular(_tmpTransferredOnCellular);
            final Double _tmpQuotaUsage;
            if (_cursor.isNull(_cursorIndexOfQuotaUsage)) {
              _tmpQuotaUsage = null;
            } else {
              _tmpQuotaUsage = _cursor.getDouble(_cursorIndexOfQuotaUsage);
            }
            _item.setQuotaUsage(_tmpQuotaUsage);
            _result.add(_item);
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  @Override
  public Single<List<StatisticsEntry>> getAllByPeriod(StatisticsEntry.PeriodEnum period) {
    final String _sql = "SELECT * FROM statistics WHERE period = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = StatisticsPeriodEnumConverter.toString(period);
    // A null conversion binds NULL, and `period = NULL` matches no row, so the Single emits an
    // empty list.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // As in getAll, the query and mapping run only on subscription, with the argument fixed at
    // call time.
    return Single.fromCallable(new Callable<List<StatisticsEntry>>() {
      @Override
      public List<StatisticsEntry> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPeriod = _cursor.getColumnIndexOrThrow("period");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfNumberOfTests = _cursor.getColumnIndexOrThrow("numberOfTests");
          final int _cursorIndexOfNumberOfManualTests = _cursor.getColumnIndexOrThrow("numberOfManualTests");
          final int _cursorIndexOfNumberOfAutomaticTests = _cursor.getColumnIndexOrThrow("numberOfAutomaticTests");
          final int _cursorIndexOfTransferred = _cursor.getColumnIndexOrThrow("transferred");
          final int _cursorIndexOfTransferredOnCellular = _cursor.getColumnIndexOrThrow("transferredOnCellular");
          final int _cursorIndexOfQuotaUsage = _cursor.getColumnIndexOrThrow("quotaUsage");
          final List<StatisticsEntry> _result = new ArrayList<StatisticsEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StatisticsEntry _item;
            _item = new StatisticsEntry();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfPeriod);
            final StatisticsEntry.PeriodEnum _tmpPeriod;
            // Rows keep the stored period text as they were saved, so every result here converts
            // from the same text that was bound above.
            _tmpPeriod = StatisticsPeriodEnumConverter.toEnum(_tmp);
            _item.setPeriod(_tmpPeriod);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfStart);
            final Date _tmpStart;
            _tmpStart = DateConverter.toDate(_tmp_1);
            _item.setStart(_tmpStart);
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfEnd);
            final Date _tmpEnd;
            _tmpEnd = DateConverter.toDate(_tmp_2);
            _item.setEnd(_tmpEnd);
            final Integer _tmpNumberOfTests;
            if (_cursor.isNull(_cursorIndexOfNumberOfTests)) {
              _tmpNumberOfTests = null;
            } else {
              _tmpNumberOfTests = _cursor.getInt(_cursorIndexOfNumberOfTests);
            }
            _item.setNumberOfTests(_tmpNumberOfTests);
            final Integer _tmpNumberOfManualTests;
            if (_cursor.isNull(_cursorIndexOfNumberOfManualTests)) {
              _tmpNumberOfManualTests = null;
            } else {
              _tmpNumberOfManualTests = _cursor.getInt(_cursorIndexOfNumberOfManualTests);
            }
            _item.setNumberOfManualTests(_tmpNumberOfManualTests);
            final Integer _tmpNumberOfAutomaticTests;
            if (_cursor.isNull(_cursorIndexOfNumberOfAutomaticTests)) {
              _tmpNumberOfAutomaticTests = null;
            } else {
              _tmpNumberOfAutomaticTests = _cursor.getInt(_cursorIndexOfNumberOfAutomaticTests);
            }
            _item.setNumberOfAutomaticTests(_tmpNumberOfAutomaticTests);
            final Double _tmpTransferred;
            if (_cursor.isNull(_cursorIndexOfTransferred)) {
              _tmpTransferred = null;
            } else {
              _tmpTransferred = _cursor.getDouble(_cursorIndexOfTransferred);
            }
            _item.setTransferred(_tmpTransferred);
            final Double _tmpTransferredOnCellular;
            if (_cursor.isNull(_cursorIndexOfTransferredOnCellular)) {
              _tmpTransferredOnCellular = null;
            } else {
              _tmpTransferredOnCellular = _cursor.getDouble(_cursorIndexOfTransferredOnCellular);
            }
            _item.setTransferredOnCellular(_tmpTransferredOnCellular);
            final Double _tmpQuotaUsage;
            if (_cursor.isNull(_cursorIndexOfQuotaUsage)) {
              _tmpQuotaUsage = null;
            } else {
              _tmpQuotaUsage = _cursor.getDouble(_cursorIndexOfQuotaUsage);
            }
            _item.setQuotaUsage(_tmpQuotaUsage);
            _result.add(_item);
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  @Override
  public Maybe<StatisticsEntry> getOneByDateAndPeriod(Date date, StatisticsEntry.PeriodEnum period) {
    // A NULL start or end counts as an open bound: an entry with start NULL and end at day D
    // matches any date up to D. Both bounds are inclusive. With no ORDER BY, when several ranges
    // overlap the date, the database picks which row comes first.
    final String _sql = "SELECT * FROM statistics WHERE (`start` <= ? OR `start` is null) AND (`end` >= ? OR `end` is null) AND period = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final String _tmp;
    _tmp = DateConverter.toString(date);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The same date is converted and bound again for the end bound, because each placeholder is a
    // separate argument.
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = DateConverter.toString(date);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    // The period goes last, matching the third placeholder.
    _argIndex = 3;
    final String _tmp_2;
    _tmp_2 = StatisticsPeriodEnumConverter.toString(period);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_2);
    }
    // Maybe.fromCallable turns a null return into an empty completion, so no row needs no
    // exception here, unlike getOneById.
    return Maybe.fromCallable(new Callable<StatisticsEntry>() {
      @Override
      public StatisticsEntry call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPeriod = _cursor.getColumnIndexOrThrow("period");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfNumberOfTests = _cursor.getColumnIndexOrThrow("numberOfTests");
          final int _cursorIndexOfNumberOfManualTests = _cursor.getColumnIndexOrThrow("numberOfManualTests");
          final int _cursorIndexOfNumberOfAutomaticTests = _cursor.getColumnIndexOrThrow("numberOfAutomaticTests");
          final int _cursorIndexOfTransferred = _cursor.getColumnIndexOrThrow("transferred");
          final int _cursorIndexOfTransferredOnCellular = _cursor.getColumnIndexOrThrow("transferredOnCellular");
          final int _cursorIndexOfQuotaUsage = _cursor.getColumnIndexOrThrow("quotaUsage");
          final StatisticsEntry _result;
          // Only the first row is mapped; any further matches are left unread.
          if(_cursor.moveToFirst()) {
            _result = new StatisticsEntry();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfPeriod);
            final StatisticsEntry.PeriodEnum _tmpPeriod;
            _tmpPeriod = StatisticsPeriodEnumConverter.toEnum(_tmp);
            _result.setPeriod(_tmpPeriod);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfStart);
            final Date _tmpStart;
            _tmpStart = DateConverter.toDate(_tmp_1);
            _result.setStart(_tmpStart);
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfEnd);
            final Date _tmpEnd;
            _tmpEnd = DateConverter.toDate(_tmp_2);
            _result.setEnd(_tmpEnd);
            final Integer _tmpNumberOfTests;
            if (_cursor.isNull(_cursorIndexOfNumberOfTests)) {
              _tmpNumberOfTests = null;
            } else {
              _tmpNumberOfTests = _cursor.getInt(_cursorIndexOfNumberOfTests);
            }
            _result.setNumberOfTests(_tmpNumberOfTests);
            final Integer _tmpNumberOfManualTests;
            if (_cursor.isNull(_cursorIndexOfNumberOfManualTests)) {
              _tmpNumberOfManualTests = null;
            } else {
              _tmpNumberOfManualTests = _cursor.getInt(_cursorIndexOfNumberOfManualTests);
            }
            _result.setNumberOfManualTests(_tmpNumberOfManualTests);
            final Integer _tmpNumberOfAutomaticTests;
            if (_cursor.isNull(_cursorIndexOfNumberOfAutomaticTests)) {
              _tmpNumberOfAutomaticTests = null;
            } else {
              _tmpNumberOfAutomaticTests = _cursor.getInt(_cursorIndexOfNumberOfAutomaticTests);
            }
            _result.setNumberOfAutomaticTests(_tmpNumberOfAutomaticTests);
            final Double _tmpTransferred;
            if (_cursor.isNull(_cursorIndexOfTransferred)) {
              _tmpTransferred = null;
            } else {
              _tmpTransferred = _cursor.getDouble(_cursorIndexOfTransferred);
            }
            _result.setTransferred(_tmpTransferred);
            final Double _tmpTransferredOnCellular;
            if (_cursor.isNull(_cursorIndexOfTransferredOnCellular)) {
              _tmpTransferredOnCellular = null;
            } else {
              _tmpTransferredOnCellular = _cursor.getDouble(_cursorIndexOfTransferredOnCellular);
            }
            _result.setTransferredOnCellular(_tmpTransferredOnCellular);
            final Double _tmpQuotaUsage;
            if (_cursor.isNull(_cursorIndexOfQuotaUsage)) {
              _tmpQuotaUsage = null;
            } else {
              _tmpQuotaUsage = _cursor.getDouble(_cursorIndexOfQuotaUsage);
            }
            _result.setQuotaUsage(_tmpQuotaUsage);
          } else {
            // A null here ends the Maybe empty rather than with an error.
            _result = null;
          }
          return _result;
        } finally {
          // Cleanup runs whether or not a row was found or mapping threw, as in the other reads.
          _cursor.close();
          _statement.release();
        }
      }
    });
  }
}
