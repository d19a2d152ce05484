/*
 * Room data-access interface for the "statistics" table, which holds one StatisticsEntry row per
 * period bucket, each with start and end bounds. StatisticsStorage mostly uses the date-and-period
 * lookup to find the row to update. The lookup returns a Maybe, so when no row matches, the caller
 * can build a fresh entry instead.
 */
package be.soldara.bipt.qos3.android_plugin.storage;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.Date;
import java.util.List;

@Dao
public interface StatisticsDao {
    @Insert(onConflict=OnConflictStrategy.REPLACE)
    public long insert(StatisticsEntry entry);

    @Insert(onConflict=OnConflictStrategy.REPLACE)
    public long[] insertAll(StatisticsEntry... entry);

    @Update
    public void update(StatisticsEntry entry);

    @Delete
    public void delete(StatisticsEntry entry);

    @Query("SELECT * FROM statistics")
    public Single<List<StatisticsEntry>> getAll();

    @Query("SELECT * FROM statistics WHERE period = :period")
    public Single<List<StatisticsEntry>> getAllByPeriod(StatisticsEntry.PeriodEnum period);

    @Query("SELECT * FROM statistics WHERE id = :id LIMIT 1")
    public Single<StatisticsEntry> getOneById(int id);

    /**
     * A null bound counts as open. TOTAL entries built by StatisticsEntry.create have null start
     * and end, so any date matches them.
     */
    @Query("SELECT * FROM statistics WHERE (`start` <= :date OR `start` is null) AND (`end` >= :date OR `end` is null) AND period = :period")
    public Maybe<StatisticsEntry> getOneByDateAndPeriod(Date date, StatisticsEntry.PeriodEnum period);

    @Query("DELETE FROM statistics WHERE id = :id")
    public void deleteOneById(int id);

    /**
     * Comparing with null is never true in SQL, so rows with a null end, such as TOTAL entries,
     * are kept.
     */
    @Query("DELETE FROM statistics WHERE `end` < :date")
    public void deleteAllBefore(Date date);

    @Query("DELETE FROM statistics")
    public void deleteAll();
}
