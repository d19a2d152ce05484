/*
 * Decides whether the app may act. hasPermissions checks runtime permissions against the stored
 * context. canPerformBackgroundTest reads this month's quota usage from statistics storage, then
 * the background-testing, quota and terms settings from preferences. It emits either the share of
 * quota still available or an AbortedException error naming the first failed check. The statistics
 * storage opened for each check is released when that stream completes or fails.
 */
package be.soldara.bipt.qos3.android_plugin.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.exceptions.AbortedException;
import be.soldara.bipt.qos3.android_plugin.models.Aborted;
import be.soldara.bipt.qos3.android_plugin.storage.PreferencesStorage;
import be.soldara.bipt.qos3.android_plugin.storage.StatisticsEntry;
import be.soldara.bipt.qos3.android_plugin.storage.StatisticsStorage;

import io.reactivex.Observable;

import java.util.Date;

public class PermissionsHelper {

    private Context context;

    /**
     * Lowest terms version that still counts; a stored acceptance below it is treated as outdated.
     */
    public static final Integer LAST_TERMS_VERSION = 1;

    public PermissionsHelper(Context c) {
        this.context = c;
    }

    /**
     * Returns false at the first permission not granted, and true when every one is granted,
     * including for an empty array.
     */
    public boolean hasPermissions(String[] permissions) {
        boolean result = true;

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    public Observable<Double> canPerformBackgroundTest() {
        return canPerformBackgroundTest(new Date());
    }

    public Observable<Double> canPerformBackgroundTest(final Date currentDate) {
        StatisticsStorage statisticsStorage = new StatisticsStorage(context);
        PreferencesStorage preferencesStorage = new PreferencesStorage(context);

        return statisticsStorage
            .getQuotaUsage(currentDate, StatisticsEntry.PeriodEnum.MONTH)
            .flatMap(quotaUsage -> {
                // A non-numeric quota or terms value makes the parse throw inside flatMap, which
                // surfaces as an error on the returned stream rather than as an exception from
                // this method.
                Boolean enabled = preferencesStorage.get("backgroundTesting")
                        .equals("true");
                Double dedicatedQuota = Double.valueOf(preferencesStorage.get("dedicatedQuota"));
                Integer acceptedTermsVersion = Integer.valueOf(preferencesStorage
                        .get("legalsAccepted"));

                // include today
                Long daysSinceStartOfMonth = DateHelper.getDaysBetween(
                        DateHelper.getStartOfMonth(currentDate),
                        currentDate
                ) + 1L;
                // For example, a quota of 300 with a day count of 10 (today included) in a 30-day
                // month allows 300 × 10 / 30 = 100, so with 40 used 60 remains; usage of 100 or
                // more leaves nothing.
                int daysInMonth = DateHelper.getDaysInMonth(currentDate);

                // share of the monthly quota available so far, minus what was already used
                Double remaining = ((dedicatedQuota * daysSinceStartOfMonth) / daysInMonth) - quotaUsage;

                // Checks run in order: terms never accepted (zero or less), accepted version older
                // than LAST_TERMS_VERSION, background testing off, then no quota left; the
                // remaining amount is emitted only when all pass, and every refusal uses
                // ABORTED_BY_USER.
                return acceptedTermsVersion > 0
                        ? (acceptedTermsVersion >= LAST_TERMS_VERSION
                            ? (enabled
                                ? (remaining > 0
                                    ? Observable.just(remaining)
                                    : Observable.error(new AbortedException(
                                        "errors.background.notenoughquota",
                                        Aborted.ReasonEnum.ABORTED_BY_USER
                                    ))
                                 )
                                : Observable.error(new AbortedException(
                                    "errors.background.disabled",
                                    Aborted.ReasonEnum.ABORTED_BY_USER
                                ))
                              )
                            : Observable.error(new AbortedException(
                                "errors.background.termsacceptanceoutdated",
                                Aborted.ReasonEnum.ABORTED_BY_USER
                            ))
                          )
                        : Observable.error(new AbortedException(
                            "errors.background.termsnotaccepted",
                            Aborted.ReasonEnum.ABORTED_BY_USER
                        ));
            })
            .doOnError(err -> {
                Log.w("PermissionsHelper", "BackgroundTest not allowed");
                Log.w("PermissionsHelper", err.getMessage());
            })
            .doOnTerminate(statisticsStorage::onDestroy);

    }
}
