/*
 * Implements the database for Room at runtime: it creates the schema, checks it after migration
 * and hands out DAOs. createOpenHelper wraps a RoomOpenHelper whose delegate creates all three
 * tables and their indices on a fresh file and records the schema's identity hash. After any
 * migration, the delegate compares each table's columns and indices with the expected layout.
 * onOpen stores the open connection and starts the invalidation tracker, which watches the same
 * three tables. The DAO getters create each implementation lazily, once per database instance, all
 * sharing this database.
 */
package be.soldara.bipt.qos3.android_plugin.storage;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO instances, volatile so that the unlocked read in each getter sees a fully built
   * object once another thread has assigned it.
   */
  private volatile ResultDao _resultDao;

  private volatile AchievementDao _achievementDao;

  private volatile StatisticsDao _statisticsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 2 must equal the @Database version. RoomOpenHelper calls
    // createAllTables on a new file and validateMigration after running migrations.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types follow the converters: measurements, mode, comparisons and date go to TEXT,
        // and sent is a NOT NULL INTEGER holding the boolean.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Result` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mode` TEXT, `signal` TEXT, `delay` TEXT, `webPageDownload` TEXT, `speed` TEXT, `comparisons` TEXT, `sent` INTEGER NOT NULL, `date` TEXT)");
        // Index names and columns here must match those rebuilt in validateMigration, or the check
        // after a migration fails.
        _db.execSQL("CREATE  INDEX `index_Result_sent` ON `Result` (`sent`)");
        _db.execSQL("CREATE  INDEX `index_Result_date` ON `Result` (`date`)");
        _db.execSQL("CREATE  INDEX `index_Result_mode_date` ON `Result` (`mode`, `date`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Achievement` (`id` TEXT NOT NULL, `obtained` INTEGER, `announced` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE  INDEX `index_Achievement_id` ON `Achievement` (`id`)");
        _db.execSQL("CREATE  INDEX `index_Achievement_obtained` ON `Achievement` (`obtained`)");
        _db.execSQL("CREATE  INDEX `index_Achievement_obtained_announced` ON `Achievement` (`obtained`, `announced`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `statistics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `period` TEXT, `start` TEXT, `end` TEXT, `numberOfTests` INTEGER, `numberOfManualTests` INTEGER, `numberOfAutomaticTests` INTEGER, `transferred` REAL, `transferredOnCellular` REAL, `quotaUsage` REAL)");
        _db.execSQL("CREATE  INDEX `index_statistics_id` ON `statistics` (`id`)");
        _db.execSQL("CREATE  INDEX `index_statistics_start_end_period` ON `statistics` (`start`, `end`, `period`)");
        // Room keeps one row with id 42 holding the schema's identity hash. On open it compares
        // that row with the hash passed to RoomOpenHelper, so both strings must stay equal.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9aff2396cd63f113fcfda4b214c0a58d\")");
      }

      // Drops only the entity tables. room_master_table stays, and createAllTables later rewrites
      // its row through INSERT OR REPLACE.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Result`");
        _db.execSQL("DROP TABLE IF EXISTS `Achievement`");
        _db.execSQL("DROP TABLE IF EXISTS `statistics`");
      }

      // Runs the builder's callbacks after the tables exist. getDB registers none, so this loop
      // only matters if a caller adds some.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase and the invalidation tracker are set before the callbacks run, so a callback can
      // already use the database and its writes are tracked.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Rebuilds the expected layout of each table and compares it with what TableInfo.read finds
      // in the file, throwing IllegalStateException with both layouts on any difference. Column
      // arguments are name, type, not-null and primary-key position. For example, id is INTEGER,
      // not null and the first key column, while mode is TEXT, nullable and outside the key.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsResult = new HashMap<String, TableInfo.Column>(9);
        _columnsResult.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsResult.put("mode", new TableInfo.Column("mode", "TEXT", false, 0));
        _columnsResult.put("signal", new TableInfo.Column("signal", "TEXT", false, 0));
        _columnsResult.put("delay", new TableInfo.Column("delay", "TEXT", false, 0));
        _columnsResult.put("webPageDownload", new TableInfo.Column("webPageDownload", "TEXT", false, 0));
        _columnsResult.put("speed", new TableInfo.Column("speed", "TEXT", false, 0));
        _columnsResult.put("comparisons", new TableInfo.Column("comparisons", "TEXT", false, 0));
        _columnsResult.put("sent", new TableInfo.Column("sent", "INTEGER", true, 0));
        _columnsResult.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysResult = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesResult = new HashSet<TableInfo.Index>(3);
        _indicesResult.add(new TableInfo.Index("index_Result_sent", false, Arrays.asList("sent")));
        _indicesResult.add(new TableInfo.Index("index_Result_date", false, Arrays.asList("date")));
        _indicesResult.add(new TableInfo.Index("index_Result_mode_date", false, Arrays.asList("mode","date")));
        final TableInfo _infoResult = new TableInfo("Result", _columnsResult, _foreignKeysResult, _indicesResult);
        final TableInfo _existingResult = TableInfo.read(_db, "Result");
        // Any mismatch, such as a missing column or a differently named index, stops the database
        // from opening instead of letting it run on a wrong schema.
        if (! _infoResult.equals(_existingResult)) {
          throw new IllegalStateException("Migration didn't properly handle Result(be.soldara.bipt.qos3.android_plugin.storage.Result).\n"
                  + " Expected:\n" + _infoResult + "\n"
                  + " Found:\n" + _existingResult);
        }
        final HashMap<String, TableInfo.Column> _columnsAchievement = new HashMap<String, TableInfo.Column>(3);
        _columnsAchievement.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsAchievement.put("obtained", new TableInfo.Column("obtained", "INTEGER", false, 0));
        _columnsAchievement.put("announced", new TableInfo.Column("announced", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAchievement = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAchievement = new HashSet<TableInfo.Index>(3);
        _indicesAchievement.add(new TableInfo.Index("index_Achievement_id", false, Arrays.asList("id")));
        _indicesAchievement.add(new TableInfo.Index("index_Achievement_obtained", false, Arrays.asList("obtained")));
        _indicesAchievement.add(new TableInfo.Index("index_Achievement_obtained_announced", false, Arrays.asList("obtained","announced")));
        final TableInfo _infoAchievement = new TableInfo("Achievement", _columnsAchievement, _foreignKeysAchievement, _indicesAchievement);
        final TableInfo _existingAchievement = TableInfo.read(_db, "Achievement");
        if (! _infoAchievement.equals(_existingAchievement)) {
          throw new IllegalStateException("Migration didn't properly handle Achievement(be.soldara.bipt.qos3.android_plugin.storage.Achievement).\n"
                  + " Expected:\n" + _infoAchievement + "\n"
                  + " Found:\n" + _existingAchievement);
        }
        // quotaUsage is the column MIGRATION_1_2 adds as plain REAL, so it is declared nullable
        // here. A version-1 file that skipped that migration would fail this comparison.
        final HashMap<String, TableInfo.Column> _columnsStatistics = new HashMap<String, TableInfo.Column>(10);
        _columnsStatistics.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsStatistics.put("period", new TableInfo.Column("period", "TEXT", false, 0));
        _columnsStatistics.put("start", new TableInfo.Column("start", "TEXT", false, 0));
        _columnsStatistics.put("end", new TableInfo.Column("end", "TEXT", false, 0));
        _columnsStatistics.put("numberOfTests", new TableInfo.Column("numberOfTests", "INTEGER", false, 0));
        _columnsStatistics.put("numberOfManualTests", new TableInfo.Column("numberOfManualTests", "INTEGER", false, 0));
        _columnsStatistics.put("numberOfAutomaticTests", new TableInfo.Column("numberOfAutomaticTests", "INTEGER", false, 0));
        _columnsStatistics.put("transferred", new TableInfo.Column("transferred", "REAL", false, 0));
        _columnsStatistics.put("transferredOnCellular", new TableInfo.Column("transferredOnCellular", "REAL", false, 0));
        _columnsStatistics.put("quotaUsage", new TableInfo.Column("quotaUsage", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatistics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStatistics = new HashSet<TableInfo.Index>(2);
        _indicesStatistics.add(new TableInfo.Index("index_statistics_id", false, Arrays.asList("id")));
        _indicesStatistics.add(new TableInfo.Index("index_statistics_start_end_period", false, Arrays.asList("start","end","period")));
        final TableInfo _infoStatistics = new TableInfo("statistics", _columnsStatistics, _foreignKeysStatistics, _indicesStatistics);
        final TableInfo _existingStatistics = TableInfo.read(_db, "statistics");
        if (! _infoStatistics.equals(_existingStatistics)) {
          throw new IllegalStateException("Migration didn't properly handle statistics(be.soldara.bipt.qos3.android_plugin.storage.StatisticsEntry).\n"
                  + " Expected:\n" + _infoStatistics + "\n"
                  + " Found:\n" + _existingStatistics);
        }
      }
    }, "9aff2396cd63f113fcfda4b214c0a58d");
    // The helper uses the file name carried by the configuration, which is the fileName given to
    // getDB, together with the callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the schema's table names, including the lowercase statistics, for
    // change notifications to reach observers.
    return new InvalidationTracker(this, "Result","Achievement","statistics");
  }

  /**
   * Double-checked locking: the first check avoids the lock once the DAO exists, and the second,
   * inside the lock, stops two threads from each creating one.
   */
  @Override
  public AchievementDao achievementDao() {
    if (_achievementDao != null) {
      return _achievementDao;
    } else {
      synchronized(this) {
        if(_achievementDao == null) {
          _achievementDao = new AchievementDao_Impl(this);
        }
        return _achievementDao;
      }
    }
  }

  /**
   * Same lazy, once-only creation as achievementDao, here for ResultDao_Impl.
   */
  @Override
  public ResultDao resultDao() {
    if (_resultDao != null) {
      return _resultDao;
    } else {
      synchronized(this) {
        if(_resultDao == null) {
          _resultDao = new ResultDao_Impl(this);
        }
        return _resultDao;
      }
    }
  }

  /**
   * Same lazy, once-only creation, here for StatisticsDao_Impl.
   */
  @Override
  public StatisticsDao statisticsDao() {
    if (_statisticsDao != null) {
      return _statisticsDao;
    } else {
      synchronized(this) {
        if(_statisticsDao == null) {
          _statisticsDao = new StatisticsDao_Impl(this);
        }
        return _statisticsDao;
      }
    }
  }
}
