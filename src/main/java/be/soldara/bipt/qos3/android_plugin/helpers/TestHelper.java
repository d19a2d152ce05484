/*
 * Shared base for test helpers: setDate stamps a measurement and emits it once, and abort records
 * a failure on it.
 */
package be.soldara.bipt.qos3.android_plugin.helpers;

import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.exceptions.AbortedException;
import be.soldara.bipt.qos3.android_plugin.models.Aborted;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;

import io.reactivex.Observable;

import java.util.Date;

public abstract class TestHelper<T extends Measurement> {

    /**
     * The date is taken when the stream is subscribed, not when this method is called.
     */
    protected Observable<T> setDate(final T measurement) {
        return Observable.create(e -> {
            measurement.setDate(new Date());
            if (!e.isDisposed()) {
                e.onNext(measurement);
                e.onComplete();
            }
        });
    }

    protected T abort(Throwable e, T measurement) {
        Aborted aborted = new Aborted();

        // An AbortedException supplies its own reason and date; any other error becomes a
        // TECHNICAL_ERROR dated now, with the error message as details.
        aborted.setReason(e instanceof AbortedException
            ? ((AbortedException) e).getReason()
            : Aborted.ReasonEnum.TECHNICAL_ERROR
        );

        aborted.setDetails(e.getMessage());

        aborted.setDate(e instanceof AbortedException
            ? ((AbortedException) e).getDate()
            : new Date()
        );
        measurement.setAborted(aborted);

        Log.d("TestHelper", "Aborted");

        return measurement;
    }

}
