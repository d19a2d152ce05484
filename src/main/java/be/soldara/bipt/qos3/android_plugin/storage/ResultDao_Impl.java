/*
 * Turns Result objects into rows of the result table and back. Insert and update share
 * __bindResult for positions 1 to 9, and the update binds the id again at 10 for its WHERE clause;
 * delete by entity binds only the id. The five bulk deletes reuse prepared statements that are
 * acquired before the transaction and released after it, even when the statement throws. Reads
 * bind their arguments into a RoomSQLiteQuery at once and build each Result from the cursor with
 * __entityCursorConverter_Result.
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

import be.soldara.bipt.qos3.android_plugin.converters.ComparisonListConverter;
import be.soldara.bipt.qos3.android_plugin.converters.DateConverter;
import be.soldara.bipt.qos3.android_plugin.converters.DelayMeasurementConverter;
import be.soldara.bipt.qos3.android_plugin.converters.ModeEnumConverter;
import be.soldara.bipt.qos3.android_plugin.converters.SignalMeasurementConverter;
import be.soldara.bipt.qos3.android_plugin.converters.SpeedMeasurementConverter;
import be.soldara.bipt.qos3.android_plugin.converters.WebPageDownloadMeasurementConverter;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements ResultDao over the `Result` table. The mode, the measurements, the comparisons and
 * the date are stored as TEXT through the converters that AppDatabase lists. Every write runs in
 * its own transaction; every read runs when the returned Single is subscribed.
 */
public class ResultDao_Impl implements ResultDao {
  /**
   * The database every statement runs on; each write opens one of its transactions and ends it in
   * a finally block.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Result through the INSERT OR REPLACE query below and gives back the row id.
   */
  private final EntityInsertionAdapter __insertionAdapterOfResult;

  /**
   * Deletes the row whose id matches the given Result; no other field is bound.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfResult;

  /**
   * Rewrites all nine columns of the row whose id matches; a Result whose id has no row changes
   * nothing.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfResult;

  /**
   * Compiled once and handed out by acquire; each delete method gives it back with release after
   * its transaction has ended.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOneById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Compares the stored date text with the bound text, so a null bound date matches no row and
   * nothing is deleted.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBefore;

  /**
   * A NULL bound mode makes this equality false for every row, so nothing is deleted.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByMode;

  /**
   * Relies on __bindResult storing sent as 1 or 0.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSent;

  public ResultDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfResult = new EntityInsertionAdapter<Result>(__db) {
      @Override
      public String createQuery() {
        // nullif turns the unset id 0 into NULL, so a new result gets its id from the database,
        // while a known id replaces the stored row.
        return "INSERT OR REPLACE INTO `Result`(`id`,`mode`,`signal`,`delay`,`webPageDownload`,`speed`,`comparisons`,`sent`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Result value) {
        __bindResult(stmt, value);
      }
    };
    this.__deletionAdapterOfResult = new EntityDeletionOrUpdateAdapter<Result>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Result` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Result value) {
        // Position 1 is the only placeholder in this query, so just the id is bound; an id with no
        // row deletes nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfResult = new EntityDeletionOrUpdateAdapter<Result>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Result` SET `id` = ?,`mode` = ?,`signal` = ?,`delay` = ?,`webPageDownload` = ?,`speed` = ?,`comparisons` = ?,`sent` = ?,`date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Result value) {
        __bindResult(stmt, value);
        // Position 10 feeds the WHERE clause; position 1 sets the id to the same value, so the row
        // keeps its key.
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfDeleteOneById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM result WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM result";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM result WHERE date < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllByMode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM result WHERE mode = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM result WHERE sent = 1";
        return _query;
      }
    };
  }

  /**
   * Binds positions 1 to 9 in the column order of the INSERT and UPDATE statements.
   */
  private void __bindResult(SupportSQLiteStatement stmt, Result value) {
    stmt.bindLong(1, value.getId());
    __bindString(stmt, 2, ModeEnumConverter.toString(value.getMode()));
    __bindString(stmt, 3, SignalMeasurementConverter.toString(value.getSignal()));
    __bindString(stmt, 4, DelayMeasurementConverter.toString(value.getDelay()));
    __bindString(stmt, 5, WebPageDownloadMeasurementConverter.toString(value.getWebPageDownload()));
    __bindString(stmt, 6, SpeedMeasurementConverter.toString(value.getSpeed()));
    __bindString(stmt, 7, ComparisonListConverter.toString(value.getComparisons()));
    // SQLite has no boolean column type, so sent is stored as 1 or 0; getAllBySent, deleteAllSent
    // and the cursor conversion depend on this.
    final int _tmp = value.isSent() ? 1 : 0;
    stmt.bindLong(8, _tmp);
    __bindString(stmt, 9, DateConverter.toString(value.getDate()));
  }

  private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
    // A null converter output is bound as SQL NULL rather than passed to bindString.
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public long insert(Result result) {
    // setTransactionSuccessful is reached only when the insert returns, so an exception skips it
    // and endTransaction in finally rolls the insert back.
    __db.beginTransaction();
    try {
      // With REPLACE, a Result whose id already has a row makes SQLite remove that row and write a
      // new one, and that row's id is returned.
      long _result = __insertionAdapterOfResult.insertAndReturnId(result);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(Result... results) {
    __db.beginTransaction();
    try {
      // Ids come back in the order of the given results; because all share one transaction, a
      // failure on any one leaves none of them inserted.
      long[] _result = __insertionAdapterOfResult.insertAndReturnIdsArray(results);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Result result) {
    __db.beginTransaction();
    try {
      // The changed-row count from handle is dropped, so update returns the same way whether or
      // not a row matched.
      __updateAdapterOfResult.handle(result);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Result result) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfResult.handle(result);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOneById(int id) {
    // Acquired before the transaction so that release in the finally block gives it back even when
    // the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOneById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Example: deleteOneById(7) binds 7 to the single placeholder and removes at most the row
      // with id 7.
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOneById.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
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
  public void deleteAllBefore(Date date) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBefore.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The date goes through the same converter as stored dates, so the < compares two strings in
      // that converter's format.
      __bindString(_stmt, _argIndex, DateConverter.toString(date));
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllBefore.release(_stmt);
    }
  }

  @Override
  public void deleteAllByMode(Measurement.ModeEnum mode) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByMode.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // ModeEnumConverter gives the same text that __bindResult stored, so only rows of that mode
      // are deleted.
      __bindString(_stmt, _argIndex, ModeEnumConverter.toString(mode));
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllByMode.release(_stmt);
    }
  }

  @Override
  public void deleteAllSent() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSent.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllSent.release(_stmt);
    }
  }

  @Override
  public Single<List<Result>> getAll() {
    final String _sql = "SELECT * FROM result";
    // The 0 is the number of arguments, since this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryList(_statement);
  }

  @Override
  public Single<List<Result>> getAllBySent(boolean sent) {
    final String _sql = "SELECT * FROM result WHERE sent = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // true becomes 1 and false 0, matching what __bindResult stored.
    final int _tmp = sent ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return __queryList(_statement);
  }

  @Override
  public Single<List<Result>> getAllByMode(Measurement.ModeEnum mode) {
    final String _sql = "SELECT * FROM result WHERE mode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = ModeEnumConverter.toString(mode);
    // A null mode binds NULL, and mode = NULL matches no row, so the Single emits an empty list.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return __queryList(_statement);
  }

  @Override
  public Single<Result> getOneById(int id) {
    // LIMIT 1 stops the query at the first matching row.
    final String _sql = "SELECT * FROM result WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return Single.fromCallable(new Callable<Result>() {
      @Override
      public Result call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final Result _result;
          // moveToFirst is false when no row matched, which leaves _result null for the check
          // below.
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_Result(_cursor);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so an id with no row reaches the subscriber as an error.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closed and released in finally, so a converter that throws still frees the cursor and
          // the query.
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  /**
   * Runs the query on subscription; no row gives an empty list, not an error.
   */
  private Single<List<Result>> __queryList(final RoomSQLiteQuery _statement) {
    return Single.fromCallable(new Callable<List<Result>>() {
      @Override
      public List<Result> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // The cursor's row count sizes the list up front; each moveToNext then adds one Result.
          final List<Result> _result = new ArrayList<Result>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_Result(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  private Result __entityCursorConverter_Result(Cursor cursor) {
    final Result _entity = new Result();
    // Columns are looked up by name, so their order in the table does not matter; a missing column
    // makes getColumnIndexOrThrow throw.
    _entity.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
    _entity.setMode(ModeEnumConverter.toEnum(cursor.getString(cursor.getColumnIndexOrThrow("mode"))));
    _entity.setSignal(SignalMeasurementConverter.toSignalMeasurementMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("signal"))));
    _entity.setDelay(DelayMeasurementConverter.toDelayMeasurementMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("delay"))));
    _entity.setWebPageDownload(WebPageDownloadMeasurementConverter.toWebPageDownloadMeasurementMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("webPageDownload"))));
    _entity.setSpeed(SpeedMeasurementConverter.toSpeedMeasurementMeasurement(cursor.getString(cursor.getColumnIndexOrThrow("speed"))));
    _entity.setComparisons(ComparisonListConverter.toList(cursor.getString(cursor.getColumnIndexOrThrow("comparisons"))));
    // Any nonzero value reads as sent, so the 1 that __bindResult writes gives true and the 0
    // gives false.
    _entity.setSent(cursor.getInt(cursor.getColumnIndexOrThrow("sent")) != 0);
    _entity.setDate(DateConverter.toDate(cursor.getString(cursor.getColumnIndexOrThrow("date"))));
    return _entity;
  }
}
