/*
 * Implements the achievement DAO methods on a RoomDatabase. The constructor builds four reusable
 * statement helpers, for insert-or-replace, delete by id, update by id and delete-all, each
 * binding an entity's fields by position. Each write method runs its helper inside a transaction
 * that is marked successful only after the statement returns, so a thrown exception rolls it back.
 * Each read method acquires a RoomSQLiteQuery, binds any argument at once, and returns a Single
 * whose callable runs the query on subscription, maps cursor rows into Achievement objects, then
 * closes the cursor and releases the query. Ids travel as text through AchievementIdEnumConverter;
 * flags as 1, 0 or NULL.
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

import be.soldara.bipt.qos3.android_plugin.converters.AchievementIdEnumConverter;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AchievementDao_Impl implements AchievementDao {

    /**
     * Database used for every transaction and query below; each helper is created against it so it
     * can compile and reuse its statement.
     */
    private final RoomDatabase __db;
    /**
     * Insert helper whose SQL uses OR REPLACE, so inserting an id that already exists overwrites
     * that row instead of failing.
     */
    private final EntityInsertionAdapter __insertionAdapterOfAchievement;
    /**
     * The delete and update helpers bind the primary key to find the row; neither inserts anything
     * when no row matches.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAchievement;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfAchievement;
    /**
     * One shared DELETE statement, acquired and released around each deleteAll call rather than
     * built each time.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public AchievementDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAchievement = new EntityInsertionAdapter<Achievement>(__db) {
            @Override
            public String createQuery() {
                // The column list fixes the bind slots used in bind below: 1 is id, 2 is obtained,
                // 3 is announced.
                return "INSERT OR REPLACE INTO `Achievement`(`id`,`obtained`,`announced`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Achievement value) {
                String _tmp;
                final Integer _tmp_1;
                // The id is stored as the converter's text; a null conversion binds SQL NULL
                // instead of a string.
                _tmp = AchievementIdEnumConverter.toString(value.getId());
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmp);
                }
                // Boxed flags map in two steps: null stays null, otherwise true becomes 1 and
                // false 0, so a new Achievement binds 0 and 0.
                if (value.getObtained() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.getObtained() ? 1 : 0;
                }
                // The Integer then picks the bind call: bindNull for null, bindLong for 0 or 1.
                if (_tmp_1 == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp_1);
                }
                final Integer _tmp_2;
                if (value.getAnnounced() == null) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = value.getAnnounced() ? 1 : 0;
                }
                if (_tmp_2 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp_2);
                }
            }
        };
        this.__deletionAdapterOfAchievement = new EntityDeletionOrUpdateAdapter<Achievement>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched on the primary key alone, so only slot 1 is bound and the flags
                // of the passed object play no part.
                return "DELETE FROM `Achievement` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Achievement value) {
                String _tmp;
                _tmp = AchievementIdEnumConverter.toString(value.getId());
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmp);
                }
            }
        };
        this.__updateAdapterOfAchievement = new EntityDeletionOrUpdateAdapter<Achievement>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail the statement; id appears in both SET
                // and WHERE, so four slots are bound.
                return "UPDATE OR ABORT `Achievement` SET `id` = ?,`obtained` = ?,`announced` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Achievement value) {
                String _tmp;
                final Integer _tmp_1;
                final Integer _tmp_2;
                _tmp = AchievementIdEnumConverter.toString(value.getId());
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmp);
                }
                // Flag conversion matches the insert helper, so obtained true binds 1 in slot 2.
                if (value.getObtained() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.getObtained() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp_1);
                }
                if (value.getAnnounced() == null) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = value.getAnnounced() ? 1 : 0;
                }
                if (_tmp_2 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp_2);
                }
                String _tmp_3;
                // The id is converted again for slot 4, the WHERE match, so the row updated is the
                // one with the object's own id and setting id writes back the same value.
                _tmp_3 = AchievementIdEnumConverter.toString(value.getId());
                if (_tmp_3 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_3);
                }
            }
        };
        // Holds the delete-all SQL; acquire hands out this compiled statement for reuse instead of
        // compiling it per call.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM achievement";
                return _query;
            }
        };
    }

    @Override
    public long insert(Achievement achievement) {
        // Begin, mark successful, end: only a call that reaches setTransactionSuccessful commits;
        // an exception skips it and endTransaction rolls back.
        __db.beginTransaction();
        try {
            // Returns the SQLite row id of the written row; the primary key itself is the enum
            // text, not this number.
            long _result = __insertionAdapterOfAchievement.insertAndReturnId(achievement);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long[] insertAll(List<Achievement> achievements) {
        __db.beginTransaction();
        try {
            // The whole list is written in one transaction, so a failure on any element rolls back
            // all of them; the array holds one row id per element, in list order.
            long[] _result = __insertionAdapterOfAchievement.insertAndReturnIdsArray(achievements);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(Achievement achievement) {
        __db.beginTransaction();
        try {
            // handle binds the id and runs the DELETE; an id with no row deletes nothing and
            // raises no error.
            __deletionAdapterOfAchievement.handle(achievement);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(Achievement achievement) {
        __db.beginTransaction();
        try {
            // Updates only an existing row; an id with no row changes nothing and, unlike insert,
            // creates nothing.
            __updateAdapterOfAchievement.handle(achievement);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it returns for reuse whether executing succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every row; on an empty table it affects none and still commits.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public Single<Integer> count() {
        final String _sql = "SELECT COUNT(*) FROM achievement";
        // Zero bind arguments; the query object is taken now, but nothing runs until the Single is
        // subscribed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Runs on the subscribing thread at subscription time, not when count() is called.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final Integer _result;
                    // COUNT(*) always yields one row, so an empty table gives 0 here and succeeds;
                    // the null paths cover a missing row or NULL value.
                    if (_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getInt(0);
                        }
                    } else {
                        _result = null;
                    }
                    if (_result == null) {
                        // A Single cannot emit null, so a missing value is reported as an
                        // EmptyResultSetException error instead.
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // Cleanup in finally runs on success and on error, so the cursor is closed and
                    // the query released either way.
                    _cursor.close();
                    _statement.release();
                }
            }
        });
    }

    @Override
    public Single<Achievement> getOneById(Achievement.IdEnum id) {
        final String _sql = "SELECT * FROM achievement WHERE id = ? LIMIT 1";
        // One bind slot, filled with the id text.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        String _tmp;
        // The argument is bound now, when getOneById is called; TEN_MANUAL_TESTS, for example, is
        // converted and bound to slot 1, while a null conversion binds NULL and so matches no row.
        _tmp = AchievementIdEnumConverter.toString(id);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        return Single.fromCallable(new Callable<Achievement>() {
            @Override
            public Achievement call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Columns are found by name, so the mapping does not rely on the column order
                    // of SELECT *; a missing column throws before any row is read.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfObtained = _cursor.getColumnIndexOrThrow("obtained");
                    final int _cursorIndexOfAnnounced = _cursor.getColumnIndexOrThrow("announced");
                    final Achievement _result;
                    // LIMIT 1 means at most one row; moveToFirst is false when no row has this id.
                    if (_cursor.moveToFirst()) {
                        final Achievement.IdEnum _tmpId;
                        final String _tmp_1;
                        // The id text is turned back into the enum first, since the constructor
                        // needs it.
                        _tmp_1 = _cursor.getString(_cursorIndexOfId);
                        _tmpId = AchievementIdEnumConverter.toEnum(_tmp_1);
                        _result = new Achievement(_tmpId);
                        final Boolean _tmpObtained;
                        final Integer _tmp_2;
                        // A NULL column gives a null flag; any other integer maps to true unless
                        // it is 0, so 1 gives true and 0 gives false.
                        if (_cursor.isNull(_cursorIndexOfObtained)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfObtained);
                        }
                        if (_tmp_2 == null) {
                            _tmpObtained = null;
                        } else {
                            _tmpObtained = _tmp_2 != 0;
                        }
                        // Setters apply the stored flags after construction, replacing the false
                        // defaults a new Achievement starts with.
                        _result.setObtained(_tmpObtained);
                        final Boolean _tmpAnnounced;
                        final Integer _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfAnnounced)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getInt(_cursorIndexOfAnnounced);
                        }
                        if (_tmp_3 == null) {
                            _tmpAnnounced = null;
                        } else {
                            _tmpAnnounced = _tmp_3 != 0;
                        }
                        _result.setAnnounced(_tmpAnnounced);
                    } else {
                        _result = null;
                    }
                    if (_result == null) {
                        // No matching row ends the Single with EmptyResultSetException, so a
                        // caller sees an error rather than a null.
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
    public Single<List<Achievement>> getAll() {
        final String _sql = "SELECT * FROM achievement";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return Single.fromCallable(new Callable<List<Achievement>>() {
            @Override
            public List<Achievement> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfObtained = _cursor.getColumnIndexOrThrow("obtained");
                    final int _cursorIndexOfAnnounced = _cursor.getColumnIndexOrThrow("announced");
                    // Sized to the row count; an empty table gives an empty list, which is
                    // returned as a normal result.
                    final List<Achievement> _result = new ArrayList<Achievement>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits every row, the
                    // first included, exactly once.
                    while (_cursor.moveToNext()) {
                        final Achievement _item;
                        final Achievement.IdEnum _tmpId;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfId);
                        // Each row is mapped as in getOneById: id text to enum, then flags through
                        // setters.
                        _tmpId = AchievementIdEnumConverter.toEnum(_tmp);
                        _item = new Achievement(_tmpId);
                        final Boolean _tmpObtained;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfObtained)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfObtained);
                        }
                        if (_tmp_1 == null) {
                            _tmpObtained = null;
                        } else {
                            _tmpObtained = _tmp_1 != 0;
                        }
                        _item.setObtained(_tmpObtained);
                        final Boolean _tmpAnnounced;
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfAnnounced)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfAnnounced);
                        }
                        if (_tmp_2 == null) {
                            _tmpAnnounced = null;
                        } else {
                            _tmpAnnounced = _tmp_2 != 0;
                        }
                        _item.setAnnounced(_tmpAnnounced);
                        // Items are added in cursor order; no ORDER BY is given, so that order is
                        // whatever SQLite returns.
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
    public Single<List<Achievement>> getAllObtained() {
        // Same mapping as getAll; only the WHERE clause differs, keeping rows whose obtained
        // column equals 1.
        final String _sql = "SELECT * FROM achievement WHERE obtained = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return Single.fromCallable(new Callable<List<Achievement>>() {
            @Override
            public List<Achievement> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfObtained = _cursor.getColumnIndexOrThrow("obtained");
                    final int _cursorIndexOfAnnounced = _cursor.getColumnIndexOrThrow("announced");
                    final List<Achievement> _result = new ArrayList<Achievement>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Achievement _item;
                        final Achievement.IdEnum _tmpId;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfId);
                        _tmpId = AchievementIdEnumConverter.toEnum(_tmp);
                        _item = new Achievement(_tmpId);
                        final Boolean _tmpObtained;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfObtained)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfObtained);
                        }
                        if (_tmp_1 == null) {
                            _tmpObtained = null;
                        } else {
                            _tmpObtained = _tmp_1 != 0;
                        }
                        _item.setObtained(_tmpObtained);
                        final Boolean _tmpAnnounced;
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfAnnounced)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfAnnounced);
                        }
                        if (_tmp_2 == null) {
                            _tmpAnnounced = null;
                        } else {
                            _tmpAnnounced = _tmp_2 != 0;
                        }
                        _item.setAnnounced(_tmpAnnounced);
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
    public Single<List<Achievement>> getAllToAnnounce() {
        // Same mapping as getAll; a row qualifies only when obtained is 1 and announced is 0, so a
        // NULL in either column leaves it out.
        final String _sql = "SELECT * FROM achievement WHERE obtained = 1 AND announced = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return Single.fromCallable(new Callable<List<Achievement>>() {
            @Override
            public List<Achievement> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfObtained = _cursor.getColumnIndexOrThrow("obtained");
                    final int _cursorIndexOfAnnounced = _cursor.getColumnIndexOrThrow("announced");
                    // Capacity is the matched row count, so when nothing is waiting to be
                    // announced the result is an empty list, not an error.
                    final List<Achievement> _result = new ArrayList<Achievement>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Achievement _item;
                        final Achievement.IdEnum _tmpId;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfId);
                        _tmpId = AchievementIdEnumConverter.toEnum(_tmp);
                        _item = new Achievement(_tmpId);
                        final Boolean _tmpObtained;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfObtained)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfObtained);
                        }
                        if (_tmp_1 == null) {
                            _tmpObtained = null;
                        } else {
                            _tmpObtained = _tmp_1 != 0;
                        }
                        _item.setObtained(_tmpObtained);
                        final Boolean _tmpAnnounced;
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfAnnounced)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfAnnounced);
                        }
                        if (_tmp_2 == null) {
                            _tmpAnnounced = null;
                        } else {
                            _tmpAnnounced = _tmp_2 != 0;
                        }
                        _item.setAnnounced(_tmpAnnounced);
                        _result.add(_item);
                    }
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // Cleanup here, as in every query, happens whether mapping succeeded or threw.
                    _cursor.close();
                    _statement.release();
                }
            }
        });
    }
}
