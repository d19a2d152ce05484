/*
 * Holds the config, the raw samples and the computed metrics of a delay test. computeMetrics
 * builds one delay per complete sequence, fills the delay statistics, sets jitter to their
 * standard deviation, and then calls computeMessageLoss.
 */
package be.soldara.bipt.qos3.android_plugin.models.delay;

import be.soldara.bipt.qos3.android_plugin.models.CommonMetrics;
import be.soldara.bipt.qos3.android_plugin.models.views.Views;

import com.fasterxml.jackson.annotation.JsonView;

import java.util.ArrayList;
import java.util.List;

public class DelayMeasurementData {
	private DelayMeasurementConfig config = new DelayMeasurementConfig();
	private List<DelayMeasurementSample> samples = new ArrayList<DelayMeasurementSample>();
	@JsonView(Views.Partial.class)
	private DelayMeasurementMetrics metrics = new DelayMeasurementMetrics();
	
	public void computeMetrics() {
		ArrayList<Double> delays = new ArrayList<Double>();
		for (DelayMeasurementSample sample : samples) {
			for (DelayMeasurementSequence sequence : sample.getSequences()) {
				// Sample connect time, which is added to each complete sequence; the same value is
				// used for every sequence of a sample.
				Long connect = sample.getConnect().getStop() - sample.getConnect().getStart();
				// Incomplete sequences give no delay, but computeMessageLoss still counts them.
				if (sequence.isComplete()) {
					// Example: connect start 100 and stop 130, request start 200 and response stop
					// 250 give 30 + 250 - 200 = 80.
					delays.add((double)(
						connect +
						sequence.getResponse().stop - sequence.getRequest().start
					));
				}
			} // sequences
		} // samples
		// With no complete sequence, delay, jitter and messageLoss keep their earlier values.
		if (delays.size() > 0) {
			metrics.setDelay(CommonMetrics.compute(delays.toArray(new Double[0])));
			metrics.setJitter(metrics.getDelay().getStdev());
			computeMessageLoss();
		}
	}
	
	/**
	 * Message loss is the share of sequences without a response stop. Example: 10 sequences with 8
	 * complete give 1 - 8/10 = 0.2. The cast to double keeps the division from being integer
	 * division, which would give 0.
	 */
	protected void computeMessageLoss() {
		long sequences = 0;
		long complete = 0;
		for (DelayMeasurementSample sample : samples) {
			for (DelayMeasurementSequence sequence : sample.getSequences()) {
				sequences += 1;
				if (sequence.isComplete()) {
					complete += 1;
				}
			} // sequences
		} // samples
		if (sequences > 0) {
			metrics.setMessageLoss(1 - (double) complete / sequences);
		} else {
			// With no sequences at all, loss is left undefined as null rather than 0.
			metrics.setMessageLoss(null);
		}
	}
	
	public DelayMeasurementConfig getConfig() {
		return this.config;
	}
	
	public List<DelayMeasurementSample> getSamples() {
		return this.samples;
	}
	
	public DelayMeasurementMetrics getMetrics() {
		return this.metrics;
	}
	
	public void setConfig(DelayMeasurementConfig config) {
		this.config = config;
	}
	
	public void setSamples(List<DelayMeasurementSample> samples) { 
		this.samples = samples;
	}
	
	public void setMetrics(DelayMeasurementMetrics metrics) {
		this.metrics = metrics;
	}
	
}
