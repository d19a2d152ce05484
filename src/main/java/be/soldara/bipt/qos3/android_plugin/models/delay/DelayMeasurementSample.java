/*
 * One sample of a delay test: a single connect timing shared by a list of request/response
 * sequences. DelayMeasurementData adds this connect time to the delay of each of its sequences.
 */
package be.soldara.bipt.qos3.android_plugin.models.delay;

import java.util.ArrayList;
import java.util.List;

public class DelayMeasurementSample {
	private int sampleNumber;
	/**
	 * Starts non-null, because computeMetrics reads its start and stop for every sequence.
	 */
	private DelayMeasurementConnect connect = new DelayMeasurementConnect();
	private List<DelayMeasurementSequence> sequences = new ArrayList<DelayMeasurementSequence>();
	
	public DelayMeasurementSample() { }
	
	/**
	 * Chains to the default constructor so that connect and sequences are created first.
	 */
	public DelayMeasurementSample(int number) {
		this();
		sampleNumber = number;
	}
	
	public int getSampleNumber() {
		return sampleNumber;
	}
	
	public DelayMeasurementConnect getConnect() {
		return connect;
	}
	
	public List<DelayMeasurementSequence> getSequences() {
		return this.sequences;
	}
	
	public void setSampleNumber(int value) {
		sampleNumber = value;
	}
	
	public void setConnect(DelayMeasurementConnect value) {
		connect = value;
	}
	
	public void setSequences(List<DelayMeasurementSequence> value) {
		sequences = value;
	}
}
