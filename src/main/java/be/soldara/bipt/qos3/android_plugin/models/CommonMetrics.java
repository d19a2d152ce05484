/*
 * Summarises a series of numbers as min, max, mean and standard deviation using Apache Commons
 * Math DescriptiveStatistics. compute feeds an array into a fresh statistics object and hands it
 * to fromDescriptiveStatistics, which can pass each summary value through a Transformer first.
 */
package be.soldara.bipt.qos3.android_plugin.models;

import be.soldara.bipt.qos3.android_plugin.models.views.Views;

import com.fasterxml.jackson.annotation.JsonView;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class CommonMetrics {

    @FunctionalInterface
    public interface Transformer {
        Double transform(Double input);
    }

    public static CommonMetrics compute(Double[] data) {
        DescriptiveStatistics stats = new DescriptiveStatistics();
        // Unboxing a null element throws NullPointerException. An empty array leaves stats empty,
        // and DescriptiveStatistics then returns NaN for every summary value.
        for (Double value : data) {
            stats.addValue(value);
        }

        return fromDescriptiveStatistics(stats);
    }

    public static CommonMetrics fromDescriptiveStatistics(DescriptiveStatistics stats) {
        return fromDescriptiveStatistics(stats, value -> value);
    }

    public static CommonMetrics fromDescriptiveStatistics(DescriptiveStatistics stats, Transformer transformer) {
        CommonMetrics metrics = new CommonMetrics();

        metrics.setMin(transformer.transform(stats.getMin()));
        metrics.setMax(transformer.transform(stats.getMax()));
        metrics.setAvg(transformer.transform(stats.getMean()));
        // This is the bias-corrected sample form: for 2 and 4 the mean is 3 and the result is
        // about 1.414, while a single value gives 0.
        metrics.setStdev(transformer.transform(stats.getStandardDeviation()));

        return metrics;
    }

    private Double min;
    private Double max;
    @JsonView(Views.Partial.class)
    private Double avg;
    private Double stdev;

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }

    public Double getAvg() {
        return avg;
    }

    public Double getStdev() {
        return stdev;
    }

    public void setMin(Double min) {
        this.min = min;
    }

    public void setMax(Double max) {
        this.max = max;
    }

    public void setAvg(Double avg) {
        this.avg = avg;
    }

    public void setStdev(Double stdev) {
        this.stdev = stdev;
    }
}
