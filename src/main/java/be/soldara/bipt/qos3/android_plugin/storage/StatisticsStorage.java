package be.soldara.bipt.qos3.android_plugin.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.models.Measurement;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Saves, loads and deletes {@link StatisticsEntry} instances from the local database
 */
public class StatisticsStorage {

    private static final String DATABASE_NAME = "statistics";

    private AppDatabase db;
    private StatisticsDao dao;
    private Context context;

    /**
     * Create a new instance of StatisticsStorage
     *
     * @param context The context in which this is uses
     */
    public StatisticsStorage(Context context) {
        db = AppDatabase.getDB(context, DATABASE_NAME);
        dao = db.statisticsDao();
        // The context is kept to build an AchievementStorage in processResult.
        this.context = context;
    }

    /**
     * Save a StatisticsEntry instance to internal storage
     *
     * @param entry StatisticsEntry instance to save
     * @return The observable will emit the StatisticsEntry instance once it is saved
     */
    public Observable<StatisticsEntry> save(StatisticsEntry entry) {
        // As in ResultStorage, each subscription inserts on its own thread, and the id cast keeps
        // only the low 32 bits.
        return Observable.create(emitter -> {
            Thread thread = new Thread(() -> {
                long newId = dao.insert(entry);
                Log.d("ResultStorage", "ENTRY SAVED " + entry.getId() + " -> " + newId);
                entry.setId((int) newId);
                if (!emitter.isDisposed()) {
                    emitter.onNext(entry);
                    emitter.onComplete();
                }
            });
            thread.start();
        });
    }

    /**
     * Load a StatisticsEntry instance from storage
     *
     * @param id ID of the StatisticsEntry instance
     * @return The observable will emit the StatisticsEntry instance
     */
    public Observable<StatisticsEntry> load(int id) {
        return dao
                .getOneById(id)
                .toObservable();
    }

    /**
     * Get all statistics entries
     *
     * @return The observable will emit all statistics entries in the internal storage
     */
    public Observable<List<StatisticsEntry>> getAll() {
        return dao.getAll().toObservable();
    }

    /**
     * Get all statistics entries for a specific period
     *
     * @param period Period in question
     * @return The observable will emit all statistics entries in the internal storage for the
     * period in question
     */
    public Observable<List<StatisticsEntry>> getAllByPeriod(StatisticsEntry.PeriodEnum period) {
        return dao.getAllByPeriod(period).toObservable();
    }

    /**
     * Get all statistics entries for a specific date
     *
     * @param date Date in question
     * @return The observable will emit all statistics entries in the internal storage for the
     * date in question
     */
    public Observable<List<StatisticsEntry>> getAllByDate(Date date) {
        // Produces one entry per PeriodEnum value. The list always has four items, because missing
        // entries are filled with new ones.
        StatisticsEntry.PeriodEnum[] periods = StatisticsEntry.PeriodEnum.values();
        ArrayList<Observable<StatisticsEntry>> observables = new ArrayList<>();
        for (StatisticsEntry.PeriodEnum p : periods) {
            observables.add(getOneByDateAndPeriod(date, p));
        }
        // concat subscribes to one lookup at a time, so the list follows declaration order: DAY,
        // WEEK, MONTH, TOTAL.
        return Observable.concat(observables).toList().toObservable();
    }

    /**
     * Get one statistics entry for a specific date and period
     *
     * @param date Date in question
     * @param period Period in question
     * @return The observable will emit the statistics entry in the internal storage for the
     * date and period in question, or a new entry if none exists yet
     */
    public Observable<StatisticsEntry> getOneByDateAndPeriod(Date date, StatisticsEntry.PeriodEnum period) {
        // A period with no stored row yields a fresh entry with id 0 and zero counters. That entry
        // is not persisted here.
        return dao
                .getOneByDateAndPeriod(date, period)
                .defaultIfEmpty(StatisticsEntry.create(period, date))
                .toObservable();
    }

    /**
     * Delete a StatisticsEntry instance from persisted storage
     *
     * @param entry The StatisticsEntry instance to delete
     * @return The observable will complete once the delete was committed to persisted storage. If
     * anything goes wrong, the observable will error.
     */
    public Completable delete(StatisticsEntry entry) {
        return Completable.create(emitter -> {
            Thread thread = new Thread(() -> {
                // Only a locked database is reported as an error. After onError, the following
                // onComplete is ignored by the emitter.
                try {
                    dao.deleteOneById(entry.getId());
                } catch(SQLiteDatabaseLockedException err) {
                    if(!emitter.isDisposed()) {
                        emitter.onError(err);
                    }
                }
                if(!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            });
            thread.start();
        });
    }

    /**
     * Delete all StatisticsEntry instances from persisted storage
     *
     * @return The observable will complete once the delete was committed to persisted storage. If
     * anything goes wrong, the observable will error.
     */
    public Completable deleteAll() {
        return Completable.create(emitter -> {
            Thread thread = new Thread(() -> {
                try {
                    dao.deleteAll();
                } catch(SQLiteDatabaseLockedException err) {
                    if(!emitter.isDisposed()) {
                        emitter.onError(err);
                    }
                }
                if(!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            });
            thread.start();
        });
    }

    /**
     * Delete all StatisticsEntry instances before a certain date from persisted storage
     *
     * @param date The date before which to delete all statistic entries
     * @return The observable will complete once the delete was committed to persisted storage. If
     * anything goes wrong, the observable will error.
     */
    public Completable deleteAllBefore(Date date) {
        return Completable.create(emitter -> {
            Thread thread = new Thread(() -> {
                // Entries whose end is null, such as TOTAL, are kept.
                try {
                    dao.deleteAllBefore(date);
                } catch(SQLiteException err) {
                    if(!emitter.isDisposed()) {
                        emitter.onError(err);
                    }
                }
                if(!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            });
            thread.start();
        });
    }

    /**
     * Helper function to execute something on every period of a date
     *
     * @param date The date to which the callback should be applied
     * @param callback The callback to apply to every period of the date
     */
    public Observable<StatisticsEntry> forAllPeriodsOf(Date date, Consumer<StatisticsEntry> callback) {
        // The callback sees each period's entry, stored or new, before it is saved.
        StatisticsEntry.PeriodEnum[] periods = StatisticsEntry.PeriodEnum.values();
        ArrayList<Observable<StatisticsEntry>> observables = new ArrayList<>();
        for (StatisticsEntry.PeriodEnum p : periods) {
            observables.add(getOneByDateAndPeriod(date, p));
        }
        return Observable
                .concat(observables)
                .map(e -> {
                    // The callback changes the entry in place. save then writes it with replace,
                    // so stored rows are updated rather than duplicated.
                    callback.accept(e);
                    return e;
                })
                .flatMap(this::save);
    }

    /**
     * Gets the amount of data transferred on mobile internet in the period containing a date
     *
     * @param date Date in question
     * @param period Period over which the transferred data should be computed
     * @return Observable which emits this measurement in MB
     */
    public Observable<Double> countTransferredOnCellular(Date date, StatisticsEntry.PeriodEnum period) {
        // For a period without a stored entry this emits 0.
        return this
                .getOneByDateAndPeriod(date, period)
                .map(StatisticsEntry::getTransferredOnCellular);
    }

    /**
     * Gets the quota usage in the period containing a date
     *
     * @param date Date in question
     * @param period Period over which the transferred data should be computed
     * @return Observable which emits this measurement in MB
     */
    public Observable<Double> getQuotaUsage(Date date, StatisticsEntry.PeriodEnum period) {
        return this
                .getOneByDateAndPeriod(date, period)
                .map(StatisticsEntry::getQuotaUsage);
    }

    /**
     * Trigger updates on the statistics storage based on a test result
     *
     * @param result Test result
     */
    public Observable<StatisticsEntry> processResult(Result result) {
        // The result's date selects which day, week and month entries are updated; TOTAL always
        // matches.
        Date date = result.getDate();
        return this.forAllPeriodsOf(date, e -> {
            e.addResult(result);

            // Count achievements
            if(e.getPeriod() == StatisticsEntry.PeriodEnum.TOTAL) {
                List<Observable> obs = new ArrayList<>();
                AchievementStorage achievementStorage = new AchievementStorage(context);
                if(result.getMode() == Measurement.ModeEnum.AUTOMATIC) {
                    // Automatic counts grow by one per result, so these exact matches fire once at
                    // each threshold.
                    if(e.getNumberOfAutomaticTests() == 10) {
                        obs.add(achievementStorage.markAsObtained(Achievement.IdEnum.TEN_AUTOMATIC_TESTS));
                    }
                    if(e.getNumberOfAutomaticTests() == 100) {
                        obs.add(achievementStorage.markAsObtained(Achievement.IdEnum.ONE_HUNDRED_AUTOMATIC_TESTS));
                    }
                    if(e.getNumberOfAutomaticTests() == 1000) {
                        obs.add(achievementStorage.markAsObtained(Achievement.IdEnum.ONE_THOUSAND_AUTOMATIC_TESTS));
                    }
                } else if(result.getMode() == Measurement.ModeEnum.MANUAL) {
                    // Manual thresholds use >=, so every later manual result marks the
                    // achievements already reached again.
                    if(e.getNumberOfManualTests() >= 1) {
                        obs.add(achievementStorage.markAsObtained(Achievement.IdEnum.FIRST_MANUAL_TEST));
                    }
                    if(e.getNumberOfManualTests() >= 10) {
                        obs.add(achievementStorage.markAsObtained(Achievement.IdEnum.TEN_MANUAL_TESTS));
                    }
                    if(e.getNumberOfManualTests() >= 50) {
                        obs.add(achievementStorage.markAsObtained(Achievement.IdEnum.FIFTY_MANUAL_TESTS));
                    }
                    if(e.getNumberOfManualTests() >= 100) {
                        obs.add(achievementStorage.markAsObtained(Achievement.IdEnum.ONE_HUNDRED_MANUAL_TESTS));
                    }
                }

                for(Observable o : obs) {
                    // Each mark runs on its own; errors are only logged and do not fail
                    // processResult.
                    o.subscribe((ignoredResult) -> {
                    }, (error) -> {
                        Log.e("BackgroundTestOrchstrtr", (error instanceof Throwable ? ((Throwable) error).getMessage() : error.toString()));
                    });
                }
            }
        });
    }

    /**
     * Cleanup after the storage is no longer used.
     * This will close the connection with the database.
     */
    public void onDestroy() {
        db.close();
    }

    /**
     * Function interface for executing things on StatisticEntry instances
     *
     * @param <T> The type of consumed value
     */
    public static interface Consumer<T> {
        /**
         * Unlike RxJava's Consumer, accept declares no checked exception.
         */
        void accept(T t);
    }
}
