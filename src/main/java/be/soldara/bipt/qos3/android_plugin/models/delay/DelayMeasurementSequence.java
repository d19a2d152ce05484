/*
 * One request/response exchange inside a sample. Its completion is judged only by the response
 * stop time.
 */
package be.soldara.bipt.qos3.android_plugin.models.delay;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class DelayMeasurementSequence {
	private int number;
	private DelayMeasurementMessage request = new DelayMeasurementMessage();
	private DelayMeasurementMessage response = new DelayMeasurementMessage();
	
	public DelayMeasurementSequence() { }
	
	/**
	 * The argument is stored as the sequence number.
	 */
	public DelayMeasurementSequence(int sequence) {
		this();
		number = sequence;
	}
	
	/**
	 * Complete only when a response exists and its stop is set; a request without a reply counts
	 * as lost. JsonIgnore stops Jackson from writing this getter as a complete property.
	 */
	@JsonIgnore
	public boolean isComplete() {
		return this.response != null && this.response.getStop() != null;
	}
	
	public int getNumber() {
		return number;
	}
	
	public DelayMeasurementMessage getRequest() {
		return request;
	}
	
	public DelayMeasurementMessage getResponse() {
		return response;
	}
	
	public void setNumber(int value) {
		number = value;
	}
	
	public void setRequest(DelayMeasurementMessage value) {
		request = value;
	}
	
	public void setResponse(DelayMeasurementMessage value) {
		response = value;
	}
}
