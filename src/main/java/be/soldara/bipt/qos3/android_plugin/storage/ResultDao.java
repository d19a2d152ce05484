/*
 * Room data-access interface for the "result" table, used by ResultStorage to save, read and
 * delete stored test results. Reads return an RxJava Single that Room runs when subscribed. Writes
 * are blocking calls, so ResultStorage runs them on a new thread. Rows are read by sent flag, id
 * or mode, and deleted singly, all at once, by date, by mode or when already sent.
 */
package be.soldara.bipt.qos3.android_plugin.storage;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import be.soldara.bipt.qos3.android_plugin.models.Measurement;

import io.reactivex.Single;

import java.util.Date;
import java.util.List;

@Dao
public interface ResultDao {
    /**
     * REPLACE overwrites a row with the same id instead of failing, which lets markAsSent save an
     * existing row again with sent set to true.
     */
    @Insert(onConflict=OnConflictStrategy.REPLACE)
    public long insert(Result result);

    @Insert(onConflict=OnConflictStrategy.REPLACE)
    public long[] insertAll(Result... results);

    @Update
    public void update(Result result);

    @Delete
    public void delete(Result result);

    @Query("SELECT * FROM result")
    public Single<List<Result>> getAll();

    @Query("SELECT * FROM result WHERE sent = :sent")
    public Single<List<Result>> getAllBySent(boolean sent);

    /**
     * The Single signals an error, not an empty result, when no row has this id.
     */
    @Query("SELECT * FROM result WHERE id = :id LIMIT 1")
    public Single<Result> getOneById(int id);

    @Query("SELECT * FROM result WHERE mode = :mode")
    public Single<List<Result>> getAllByMode(Measurement.ModeEnum mode);

    @Query("DELETE FROM result WHERE id = :id")
    public void deleteOneById(int id);

    @Query("DELETE FROM result")
    public void deleteAll();

    @Query("DELETE FROM result WHERE date < :date")
    public void deleteAllBefore(Date date);

    @Query("DELETE FROM result WHERE mode = :mode")
    public void deleteAllByMode(Measurement.ModeEnum mode);

    /**
     * SQLite stores booleans as the integers 1 and 0, so this matches rows whose sent flag is
     * true.
     */
    @Query("DELETE FROM result WHERE sent = 1")
    public void deleteAllSent();
}
