/*
 * Wraps the achievement DAO in RxJava streams for callers. Writes run on a new thread per call and
 * report back through the emitter; reads turn the DAO's Singles into Observables, flattening lists
 * into one emission per achievement. Seeding creates one row per IdEnum value with both flags
 * false, and marking an achievement reads its row, sets one flag and writes the whole row back
 * through save.
 */
package be.soldara.bipt.qos3.android_plugin.storage;

import android.content.Context;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class AchievementStorage {

    private static final String DATABASE_NAME = "achievements";


    private AchievementDao dao;
    private AppDatabase db;

    public AchievementStorage(Context context) {
        this.db = AppDatabase.getDB(context, AchievementStorage.DATABASE_NAME);
        this.dao = db.achievementDao();
    }

    public Observable<Achievement> save(Achievement achievement) {
        return Observable.create(emitter -> {
            // The insert runs on a fresh thread; the saved object is emitted and the stream
            // completed only if the subscriber has not disposed by then.
            Thread t = new Thread(() -> {
                this.dao.insert(achievement);

                if (!emitter.isDisposed()) {
                    emitter.onNext(achievement);
                    emitter.onComplete();
                }
            });

            t.start();
        });
    }

    public Observable<Achievement> getOneById(Achievement.IdEnum id) {
        return this.dao.getOneById(id).toObservable();
    }

    public Observable<List<Achievement>> generateAchievements() {
        List<Achievement> achievementsList = new ArrayList<>();
        for (Achievement.IdEnum id : Achievement.IdEnum.values()) {
            achievementsList.add(new Achievement(id));
        }

        return Observable
                .just(achievementsList)
                .map(achievements -> {
                    // The insert happens inside map, so only on subscription and on the
                    // subscribing thread.
                    this.dao.insertAll(achievements);
                    return achievements;
                });
    }

    public Completable generateAchievementsIfNeeded() {
        return Completable.fromObservable(
                this.dao.count().toObservable().flatMap(count -> {
                    // Any existing row skips seeding, so a count of 10 completes with nothing
                    // inserted; only a count of 0 inserts one row per IdEnum value.
                    if (count > 0) {
                        return Observable.empty();
                    } else {
                        return generateAchievements();
                    }
                })
        );
    }

    public Observable<Achievement> getAll() {
        return this.dao.getAll().toObservable().flatMapIterable(achievement -> achievement);
    }

    public Observable<Achievement> getAllObtained() {
        return this.dao.getAllObtained().toObservable().flatMapIterable(achievement -> achievement);
    }

    public Observable<Achievement> getAllToAnnounce() {
        return this.dao.getAllToAnnounce().toObservable().flatMapIterable(achievement -> achievement);
    }


    public Observable<Achievement> markAsObtained(Achievement.IdEnum id) {
        // Reading first keeps the other flag as stored, since save then replaces the row with both
        // flags.
        return this.dao.getOneById(id).toObservable().flatMap(dbAchievement -> {
            dbAchievement.setObtained(true);
            return this.save(dbAchievement);
        });
    }

    public Observable<Achievement> markAsAnnounced(Achievement.IdEnum id) {
        return this.dao.getOneById(id).toObservable().flatMap(dbAchievement -> {
            dbAchievement.setAnnounced(true);
            return this.save(dbAchievement);
        });
    }

    public Completable deleteAll() {
        return Completable.create(emitter -> {
            Thread t = new Thread(() -> {
                this.dao.deleteAll();
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            });

            t.start();
        });
    }

    public void onDestroy() {
        // Closes the database taken from AppDatabase.getDB in the constructor.
        this.db.close();
    }
}
