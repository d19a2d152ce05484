/*
 * Checks how StatisticsEntry bounds its periods and adds up results, with the default time zone
 * set to Brussels so that day, week and month edges fall on local midnight. create takes a period
 * and a date and gives the first and last millisecond of the calendar period holding it; addResult
 * then adds a result's counts and byte estimate.
 */
package be.soldara.bipt.qos3.android_plugin.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurementSample;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsEntryTest {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private TimeZone zone;

    @Before
    public void useBrusselsTime() {
        // Kept so that later tests get back the zone they had.
        zone = TimeZone.getDefault();
        // Set together with the formatter's zone below, so parsed dates and printed bounds are
        // read in one zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Brussels"));
        format.setTimeZone(TimeZone.getTimeZone("Europe/Brussels"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(zone);
    }

    private Date at(String text) throws Exception {
        return format.parse(text);
    }

    private void assertBounds(StatisticsEntry.PeriodEnum period, String date, String start, String end) throws Exception {
        StatisticsEntry entry = StatisticsEntry.create(period, at(date));
        assertEquals(period, entry.getPeriod());
        assertEquals(start, format.format(entry.getStart()));
        assertEquals(end, format.format(entry.getEnd()));
    }

    @Test
    public void createGivesTheDayWeekAndMonthOfTheDate() throws Exception {
        // Thursday 17 December 2026
        assertBounds(StatisticsEntry.PeriodEnum.DAY, "2026-12-17 10:00:00.000", "2026-12-17 00:00:00.000", "2026-12-17 23:59:59.999");
        // Weeks run Monday to Sunday.
        assertBounds(StatisticsEntry.PeriodEnum.WEEK, "2026-12-17 10:00:00.000", "2026-12-14 00:00:00.000", "2026-12-20 23:59:59.999");
        assertBounds(StatisticsEntry.PeriodEnum.MONTH, "2026-12-17 10:00:00.000", "2026-12-01 00:00:00.000", "2026-12-31 23:59:59.999");
        StatisticsEntry total = StatisticsEntry.create(StatisticsEntry.PeriodEnum.TOTAL, at("2026-12-17 10:00:00.000"));
        // TOTAL covers all time and so has no bounds.
        assertNull(total.getStart());
        assertNull(total.getEnd());
    }

    @Test
    public void periodsAtTheirEdges() throws Exception {
        // A Sunday belongs to the week that began on the Monday before it
        assertBounds(StatisticsEntry.PeriodEnum.WEEK, "2026-12-20 23:59:59.999", "2026-12-14 00:00:00.000", "2026-12-20 23:59:59.999");
        // One millisecond after the previous week ends, a new week begins at that very instant.
        assertBounds(StatisticsEntry.PeriodEnum.WEEK, "2026-12-21 00:00:00.000", "2026-12-21 00:00:00.000", "2026-12-27 23:59:59.999");
        // a week across the turn of the year, and a leap February
        assertBounds(StatisticsEntry.PeriodEnum.WEEK, "2027-01-01 12:00:00.000", "2026-12-28 00:00:00.000", "2027-01-03 23:59:59.999");
        // The month ends on the 29th in a leap year.
        assertBounds(StatisticsEntry.PeriodEnum.MONTH, "2028-02-10 12:00:00.000", "2028-02-01 00:00:00.000", "2028-02-29 23:59:59.999");
        // the day the clocks go forward has 23 hours
        assertBounds(StatisticsEntry.PeriodEnum.DAY, "2026-03-29 12:00:00.000", "2026-03-29 00:00:00.000", "2026-03-29 23:59:59.999");
    }

    /**
     * Builds a result whose delay has the given number of samples and no sequences, so the sample
     * count alone sets the bytes.
     */
    private Result result(Measurement.ModeEnum mode, AccessNetwork.TechnologyEnum technology, int samples) {
        AccessNetwork network = new AccessNetwork();
        network.setTechnology(technology);
        DelayMeasurement delay = new DelayMeasurement();
        delay.setAccessNetwork(network);
        for (int i = 0; i < samples; i++) {
            delay.getData().getSamples().add(new DelayMeasurementSample(i));
        }
        Result result = new Result();
        result.setMode(mode);
        result.setDelay(delay);
        return result;
    }

    @Test
    public void addResultCountsByModeAndTechnology() {
        StatisticsEntry entry = StatisticsEntry.create(StatisticsEntry.PeriodEnum.TOTAL, new Date());
        // 8000 bytes a delay sample with no sequence
        entry.addResult(result(Measurement.ModeEnum.MANUAL, AccessNetwork.TechnologyEnum.WIFI, 1));
        // Ethernet is not cellular: its two samples count only in the total transferred.
        entry.addResult(result(Measurement.ModeEnum.AUTOMATIC, AccessNetwork.TechnologyEnum.ETHERNET, 2));
        entry.addResult(result(Measurement.ModeEnum.MANUAL, AccessNetwork.TechnologyEnum._4G, 3));
        entry.addResult(result(Measurement.ModeEnum.AUTOMATIC, AccessNetwork.TechnologyEnum.CELLULAR, 4));
        entry.addResult(result(Measurement.ModeEnum.AUTOMATIC, AccessNetwork.TechnologyEnum.NONE, 5));

        assertEquals(Integer.valueOf(5), entry.getNumberOfTests());
        assertEquals(Integer.valueOf(2), entry.getNumberOfManualTests());
        assertEquals(Integer.valueOf(3), entry.getNumberOfAutomaticTests());
        // Samples 1 + 2 + 3 + 4 = 10 give 80000; the five samples of the NONE result add nothing,
        // though it still counts as a test.
        assertEquals(80000.0, entry.getTransferred(), 0);
        // 4G and CELLULAR count as cellular: 3 + 4 = 7 samples, 56000.
        assertEquals(56000.0, entry.getTransferredOnCellular(), 0);
        // only the automatic test on a cellular technology uses the quota
        assertEquals(32000.0, entry.getQuotaUsage(), 0);
    }
}
