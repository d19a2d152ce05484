package be.soldara.bipt.qos3.android_plugin.storage;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.helpers.DateHelper;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Date;
import java.util.List;

/**
 * Saves, loads and deletes {@link Result} instances from the local database
 */
public class ResultStorage {

    private static final String DATABASE_NAME = "results";
    private AppDatabase db;
    private ResultDao dao;

    /**
     * Create a new instance of ResultStorage
     *
     * @param context The context in which this is uses
     */
    public ResultStorage(Context context) {
        db = AppDatabase.getDB(context, DATABASE_NAME);
        dao = db.resultDao();
    }

    /**
     * Save a result to persisted storage
     *
     * @param result The result to save
     * @return The observable will emit the same result once it was saved. If anything goes wrong,
     * the observable will error.
     */
    public Observable<Result> save(Result result) {
        // The insert runs on a new thread because Room rejects queries on the main thread unless
        // they are explicitly allowed. Each subscription starts its own thread and does its own
        // insert.
        return Observable.create(emitter -> {
            Thread thread = new Thread(() -> {
                long newId = dao.insert(result);
                Log.d("ResultStorage", "RESULT SAVED " + result.getId() + " -> " + newId);
                // Row ids are long. The cast keeps only the low 32 bits, so an id above
                // Integer.MAX_VALUE would wrap.
                result.setId((int) newId);
                // If the subscriber has disposed meanwhile, the row is still written but nothing
                // is emitted.
                if (!emitter.isDisposed()) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            });
            thread.start();
        });
    }

    /**
     * Load a result from persisted storage
     *
     * @param id The ID of the result to load
     * @return The observable will emit the loaded result. If anything goes wrong, the observable
     * will error.
     */
    public Observable<Result> load(int id) {
        // A missing id makes the observable fail rather than emit null.
        return dao.getOneById(id).toObservable();

    }

    /**
     * Load all results in persisted storage
     *
     * @return The observable will emit all results in persisted storage. If anything goes wrong,
     * the observable will error.
     */
    public Observable<List<Result>> getAll() {
        return dao.getAll().toObservable();
    }

    /**
     * Load all results in persisted storage that still have to be send to the collector
     *
     * @return The observable will emit all results that are not yet sent in persisted storage. If
     * anything goes wrong, the observable will error.
     */
    public Observable<List<Result>> getAllUnsent() {
        // Room binds false as 0, matching how sent is stored.
        return dao.getAllBySent(false).toObservable();
    }

    /**
     * Load all results with a given mode from persisted storage
     *
     * @return The observable will emit all results with a certain mode that are in persisted storage. If
     * anything goes wrong, the observable will error.
     */
    public Observable<List<Result>> getAllByMode(Measurement.ModeEnum mode) {
        return dao.getAllByMode(mode).toObservable();
    }

    /**
     * Set the status of a result in persisted storage to "sent"
     *
     * @param result The result to mark as sent
     * @return The observable will emit the same result once it was saved with the "sent" status.
     * If anything goes wrong, the observable will error.
     */
    public Observable<Result> markAsSent(Result result) {
        // Reloads the stored row so the write uses the stored fields rather than the caller's
        // copy. It then sets sent and rewrites the row through save's replace.
        return dao
                .getOneById(result.getId())
                .toObservable()
                .flatMap(inDB -> {
                    inDB.setSent(true);
                    return save(inDB);
                });
    }

    /**
     * Delete a result instance from persisted storage
     *
     * @param result The result to delete
     * @return The observable will complete once the delete was committed to persisted storage. If
     * anything goes wrong, the observable will error.
     */
    public Completable delete(Result result) {
        return Completable.create(emitter -> {
            Thread thread = new Thread(() -> {
                // Deletes by id only; the other fields of result are not compared.
                try {
                    dao.deleteOneById(result.getId());
                } catch (SQLiteException err) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(err);
                    }
                }
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            });
            thread.start();
        });
    }

    /**
     * Delete all results from persisted storage
     *
     * @return The observable will complete once the delete was committed to persisted storage. If
     * anything goes wrong, the observable will error.
     */
    public Completable deleteAll() {
        return Completable.create(emitter -> {
            Thread thread = new Thread(() -> {
                try {
                    dao.deleteAll();
                } catch (SQLiteException err) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(err);
                    }
                }
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            });
            thread.start();
        });
    }

    /**
     * Delete all results with a given mode from persisted storage
     *
     * @return The observable will complete once the delete was committed to persisted storage. If
     * anything goes wrong, the observable will error.
     */
    public Completable deleteByMode(Measurement.ModeEnum mode) {
        return Completable.create(emitter -> {
            Thread thread = new Thread(() -> {
                try {
                    dao.deleteAllByMode(mode);
                } catch (SQLiteException err) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(err);
                    }
                }
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            });
            thread.start();
        });
    }

    /**
     * Delete all sent results from persisted storage
     *
     * @return The observable will complete once the delete was committed to persisted storage. If
     * anything goes wrong, the observable will error.
     */
    public Completable clearSent() {
        return Completable.create(emitter -> {
            Thread thread = new Thread(() -> {
                try {
                    dao.deleteAllSent();
                } catch (SQLiteException err) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(err);
                    }
                }
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            });
            thread.start();
        });
    }

    /**
     * Delete all old results from persisted storage
     *
     * @return The observable will complete once the delete was committed to persisted storage. If
     * anything goes wrong, the observable will error.
     */
    public Completable cleanOld() {
        return Completable.create(emitter -> {
            Thread thread = new Thread(() -> {
                // The cutoff is computed when the thread runs, that is at subscription, not when
                // cleanOld is called.
                Date lastMonth = DateHelper.getOneMonthAgo();
                // Results dated before the cutoff are removed whether or not they were sent.
                try {
                    dao.deleteAllBefore(lastMonth);
                } catch (SQLiteException err) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(err);
                    }
                }
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            });
            thread.start();
        });
    }

    /**
     * Cleanup after the storage is no longer used.
     * This will close the connection with the database.
     */
    public void onDestroy() {
        db.close();
    }
}
