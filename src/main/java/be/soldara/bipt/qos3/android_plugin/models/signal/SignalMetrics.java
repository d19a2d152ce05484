package be.soldara.bipt.qos3.android_plugin.models.signal;

import be.soldara.bipt.qos3.android_plugin.models.CommonMetrics;
import be.soldara.bipt.qos3.android_plugin.models.views.Views;

import com.fasterxml.jackson.annotation.JsonView;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class SignalMetrics {
	@JsonView(Views.Partial.class)
	private CommonMetrics dbm;

	/**
	 * Convert milliwatts to decibels-per-milliwatt.
	 * @return mw in dBm
	 */
	public static Double milliwatsToDbm(Double mw) {
		// 1 mW gives 0 dBm, and 0.001 mW gives -30 dBm. Zero gives negative infinity, and a
		// negative input gives NaN.
		return 10 * Math.log10(mw);
	}
	
	public static Double dbmToMilliwats(Double dBm) {
		// Inverse of milliwatsToDbm: -30 dBm gives 0.001 mW.
		return Math.pow(10, dBm / 10.0);
	}

	/**
	 * Computes metrics of a set of dBm values. Because dBm values represent
	 * logarithmic values, these values are first converted to milliwatts,
	 * the statistics are computed and the results are converted back to dBm.
	 * The standard deviation is left out.
	 * @return the metrics in dBm
	 */
	public static CommonMetrics dbmMetrics(Double[] dbmValues) {
		DescriptiveStatistics stats = new DescriptiveStatistics();
		// Averaging in milliwatts weights strong signals: -30 and -20 dBm average to 0.0055 mW,
		// which is about -22.6 dBm rather than -25.
		for (Double dBm : dbmValues) {
			Double mw = dbmToMilliwats(dBm);
			stats.addValue(mw);
		}
		CommonMetrics metrics = CommonMetrics.fromDescriptiveStatistics(stats, SignalMetrics::milliwatsToDbm);
		// A spread measured in milliwatts has no matching dBm value, so it is cleared rather than
		// converted.
		metrics.setStdev(null);
		return metrics;
	}

	/**
	* @return the dbm
	*/
	public CommonMetrics getDbm() {
		return this.dbm;
	}

	/**
	* @param dbm the dbm to set
	*/
	public void setDbm(CommonMetrics dbm) {
		this.dbm = dbm;
	}
}
