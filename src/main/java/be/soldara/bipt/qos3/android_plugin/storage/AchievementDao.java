/*
 * Room data-access contract for the achievement table: write methods block and run at once, while
 * each query returns an RxJava Single that reads only when subscribed.
 */
package be.soldara.bipt.qos3.android_plugin.storage;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import io.reactivex.Single;

import java.util.List;

@Dao
public interface AchievementDao {

    /*
     *  Methods
     */

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Achievement achievement);

    /**
     * REPLACE means an id already present is overwritten, so re-inserting objects resets both
     * flags to whatever they carry.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAll(List<Achievement> achievements);


    @Delete
    void delete(Achievement achievement);

    @Update
    void update(Achievement achievement);


    @Query("DELETE FROM achievement")
    void deleteAll();

    /*
     * Queries
     */
    @Query("SELECT COUNT(*) FROM achievement")
    Single<Integer> count();

    /**
     * LIMIT 1 returns at most one row, and the id is the primary key as well.
     */
    @Query("SELECT * FROM achievement WHERE id = :id LIMIT 1")
    Single<Achievement> getOneById(Achievement.IdEnum id);

    @Query("SELECT * FROM achievement")
    Single<List<Achievement>> getAll();

    @Query("SELECT * FROM achievement WHERE obtained = 1")
    Single<List<Achievement>> getAllObtained();

    /**
     * Obtained but not yet announced; flags are compared as the stored integers 1 and 0.
     */
    @Query("SELECT * FROM achievement WHERE obtained = 1 AND announced = 0")
    Single<List<Achievement>> getAllToAnnounce();

}
