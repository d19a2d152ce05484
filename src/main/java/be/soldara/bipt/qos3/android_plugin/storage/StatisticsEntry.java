package be.soldara.bipt.qos3.android_plugin.storage;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import be.soldara.bipt.qos3.android_plugin.helpers.DateHelper;
import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;

import java.util.Date;

/**
 * Entry in the (internal) statistics object
 */
@Entity(
        tableName = "statistics",
        indices = {
                @Index(value={"id"}),
                @Index(value={"start", "end", "period"})
        })
public class StatisticsEntry {

    // Room treats id 0 as unset on insert, so a fresh entry from create gets a generated id on its
    // first save.
    @PrimaryKey(autoGenerate = true)
    private int id;

    private StatisticsEntry.PeriodEnum period;
    // start and end stay null for TOTAL entries.
    private Date start;
    private Date end;

    // Counters start at zero so the increments in addResult never unbox a null. The plain setters
    // pass null through, and after that an increment throws NullPointerException.
    private Integer numberOfTests = 0;
    private Integer numberOfManualTests = 0;
    private Integer numberOfAutomaticTests = 0;

    private Double transferred = 0d;
    private Double transferredOnCellular = 0d;

    private Double quotaUsage = 0d;

    /**
     * Get the internal ID of the StatisticsEntry instance
     *
     * @return the ID
     */
    public int getId() {
        return id;
    }

    /**
     * Get the period of the StatisticsEntry instance
     *
     * @return the period length
     */
    public PeriodEnum getPeriod() {
        return period;
    }

    /**
     * Get the start of the period of the StatisticsEntry instance
     *
     * @return the start of the period
     */
    public Date getStart() {
        return start;
    }

    /**
     * Get the end of the period of the StatisticsEntry instance
     *
     * @return the end of the period
     */
    public Date getEnd() {
        return end;
    }

    /**
     * Get the total number of tests that took place in this period
     *
     * @return the number of tests
     */
    public Integer getNumberOfTests() {
        return numberOfTests;
    }

    /**
     * Get the total number of tests that were triggered manually in this period
     *
     * @return the number of manual tests
     */
    public Integer getNumberOfManualTests() {
        return numberOfManualTests;
    }

    /**
     * Get the total number of tests that were triggered automatically in this period
     *
     * @return the number of automatic tests
     */
    public Integer getNumberOfAutomaticTests() {
        return numberOfAutomaticTests;
    }


    /**
     * Get the total transferred data during this period
     *
     * @return data transferred during this period
     */
    public Double getTransferred() {
        return transferred;
    }

    /**
     * Get the total data transferred via cellular networks during this period
     *
     * @return data transferred via cellular networks during this period
     */
    public Double getTransferredOnCellular() {
        return transferredOnCellular;
    }

    /**
     * Get the quota usage in this period
     *
     * @return quota usage during this period
     */
    public Double getQuotaUsage() {
        return quotaUsage;
    }

    /**
     * Set the ID of the StatisticsEntry instance
     *
     * @param id The new ID
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Set the period of the StatisticsEntry instance
     *
     * @param period The new period
     */
    public void setPeriod(PeriodEnum period) {
        this.period = period;
    }

    /**
     * Set the start date of the StatisticsEntry instance
     *
     * @param start The new start date
     */
    public void setStart(Date start) {
        this.start = start;
    }

    /**
     * Set the end date of the StatisticsEntry instance
     *
     * @param end The new end date
     */
    public void setEnd(Date end) {
        this.end = end;
    }

    /**
     * Set the number of tests that took place in this period
     *
     * @param number The new number of tests
     */
    public void setNumberOfTests(Integer number) {
        this.numberOfTests = number;
    }

    /**
     * Set the number of tests that were triggered manually in this period
     *
     * @param number The new number of manual tests
     */
    public void setNumberOfManualTests(Integer number) {
        this.numberOfManualTests = number;
    }

    /**
     * Set the number of tests that were triggered automatically in this period
     *
     * @param number The new number of automatic tests
     */
    public void setNumberOfAutomaticTests(Integer number) {
        this.numberOfAutomaticTests = number;
    }

    /**
     * Set the total transferred data during this period
     * @param amount the new amount of transferred data
     */
    public void setTransferred(Double amount) {
        this.transferred = amount;
    }

    public void setTransferredOnCellular(Double amount) {
        this.transferredOnCellular = amount;
    }
    public void setQuotaUsage(Double amount) {
        // Null is stored as zero, so the quotaUsage += in addResult cannot unbox a null.
        if (amount != null) {
            this.quotaUsage = amount;
        } else {
            this.quotaUsage = 0d;
        }
    }

    /**
     * Trigger updates on the statistics entry based on a test result
     * @param result Test result
     */
    public void addResult(Result result) {
        AccessNetwork.TechnologyEnum technology = result.getTechnology();
        addResult(result, technology);
    }

    /**
     * Trigger updates on the statistics entry based on a test result and technology
     * @param result Test result
     * @param technology Network access technology
     */
    public void addResult(Result result, AccessNetwork.TechnologyEnum technology)
    {
        // Every result is counted once, whatever its mode or technology.
        numberOfTests++;

        Double transferred = result.computeTransferred();
        // technology must not be null, because switching on a null enum throws
        // NullPointerException.
        switch(technology) {
            default:
                // Any other technology counts as cellular and also adds to the overall total
                this.transferredOnCellular += transferred;
                // Only automatic tests count against the quota. Example: 5.0 sent over a cellular
                // technology in AUTOMATIC mode adds 5.0 to transferredOnCellular, quotaUsage and
                // transferred. The same amount over WIFI adds 5.0 to transferred only.
                if(result.getMode() == Measurement.ModeEnum.AUTOMATIC) {
                    this.quotaUsage += transferred;
                }
            case WIFI:
            case ETHERNET:
                this.transferred += transferred;
                break;
            // NONE adds nothing to any data total, but the test is still counted.
            case NONE:
                break;
        }

        // mode must also be non-null here. Modes other than MANUAL and AUTOMATIC only raise
        // numberOfTests.
        switch(result.getMode()) {
            case MANUAL:
                this.numberOfManualTests++;
                break;
            case AUTOMATIC:
                this.numberOfAutomaticTests++;
                break;
            default:
                break;
        }
    }

    /**
     * Create a new StatisticsEntry for a specific period start
     * @param period Period
     * @param date Period start
     * @return StatisticsEntry
     */
    public static StatisticsEntry create(PeriodEnum period, Date date) {
        StatisticsEntry e = new StatisticsEntry();
        e.setPeriod(period);
        // For TOTAL both bounds are null, which makes the entry open-ended in the date lookup.
        e.setStart(getStart(period, date));
        e.setEnd(getEnd(period, date));
        return e;
    }

    /**
     * Returns the earliest time point that belongs to the same period as date
     * @param period
     * @param date
     * @return date
     */
    public static Date getStart(PeriodEnum period, Date date) {
        Date start = null;
        // TOTAL matches no case and returns null.
        switch (period) {
            case DAY:
                start = DateHelper.getStartOfDay(date);
                break;
            case WEEK:
                start = DateHelper.getStartOfWeek(date);
                break;
            case MONTH:
                start = DateHelper.getStartOfMonth(date);
                break;
        }
        return start;
    }

    /**
     * Returns the latest time point that belongs to the same period as date
     * @param period
     * @param date
     * @return date
     */
    public static Date getEnd(PeriodEnum period, Date date) {
        Date end = null;
        switch (period) {
            case DAY:
                end = DateHelper.getEndOfDay(date);
                break;
            case WEEK:
                end = DateHelper.getEndOfWeek(date);
                break;
            case MONTH:
                end = DateHelper.getEndOfMonth(date);
                break;
        }
        return end;
    }

    /**
     * Time periods for grouping statistics
     */
    public enum PeriodEnum {
        DAY,
        WEEK,
        MONTH,
        /**
         * TOTAL spans all time and has no start or end.
         */
        TOTAL
    }
}
