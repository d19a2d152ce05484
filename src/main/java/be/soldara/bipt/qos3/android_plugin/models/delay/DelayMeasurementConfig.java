/*
 * Run parameters for a delay test: the remote, the number of samples, the sequences per sample and
 * a timeout. The defaults are 10, 1 and 1000.
 */
package be.soldara.bipt.qos3.android_plugin.models.delay;

import be.soldara.bipt.qos3.android_plugin.models.Remote;

public class DelayMeasurementConfig {
	/**
	 * Null until setRemote or the one-argument constructor sets it.
	 */
	private Remote remote;
	private int samplesCount = 10;
	private int sequencesCount = 1;
	private int timeout = 1000;
	
	public DelayMeasurementConfig() { }
	
	/**
	 * Chains to the no-argument constructor, so the count and timeout defaults stay, then sets
	 * only the remote.
	 */
	public DelayMeasurementConfig(Remote remote) {
		this();
		setRemote(remote);
	}
	
	public Remote getRemote() {
		return remote;
	}
	
	public int getSamplesCount() {
		return samplesCount;
	}
	
	public int getSequencesCount() {
		return sequencesCount;
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	public void setRemote(Remote remote) {
		this.remote = remote;
	}
	
	public void setSamplesCount(int value) {
		this.samplesCount = value;
	}
	
	public void setSequencesCount(int value) {
		this.sequencesCount = value;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
