/*
 * Collects signal readings and reduces their dBm values to statistics. computeMetrics reads only
 * each sample's dbm and hands the usable values to SignalMetrics.dbmMetrics, whose result is
 * stored in metrics.
 */
package be.soldara.bipt.qos3.android_plugin.models.signal;

import be.soldara.bipt.qos3.android_plugin.models.views.Views;

import com.fasterxml.jackson.annotation.JsonView;

import java.util.ArrayList;
import java.util.List;

public class Signal {
	@JsonView(Views.Partial.class)
	private SignalMetrics metrics = new SignalMetrics();
	private List<SignalSample> samples = new ArrayList<SignalSample>();
	
	public void computeMetrics() {
		// Samples with a null dbm are skipped, so a sample that lacks this field does not count as
		// 0 dBm.
		ArrayList<Double> dbms = new ArrayList<Double>();
		for (SignalSample sample : samples) {
			Long dbm = sample.getDbm();
			if (dbm != null) {
				dbms.add((double) dbm);
			}
		}
		// With no dbm value, metrics.dbm keeps its earlier value, which is null for a new
		// SignalMetrics.
		if (dbms.size() > 0) {
			// dbmMetrics converts each value to milliwatts before taking statistics: -50 and -70
			// dBm become 1e-5 and 1e-7 mW, with a mean of 5.05e-6 mW, which is about -53 dBm
			// rather than -60. The standard deviation is set to null.
			getMetrics().setDbm(SignalMetrics.dbmMetrics(dbms.toArray(new Double[0])));
		}
	}
	
		
	/**
	* @return the samples
	*/
	public List<SignalSample> getSamples() {
		return samples;
	}

	/**
	* @return the metrics
	*/
	public SignalMetrics getMetrics() {
		return this.metrics;
	}

	/**
	* @param samples the samples to set
	*/
	public void setSamples(List<SignalSample> samples) {
		this.samples = samples;
	}

	/**
	* @param metrics the metrics to set
	*/
	public void setMetrics(SignalMetrics metrics) {
		this.metrics = metrics;
	}

}
