/*
 * Result values of a delay test, as filled in by DelayMeasurementData.computeMetrics.
 */
package be.soldara.bipt.qos3.android_plugin.models.delay;

import be.soldara.bipt.qos3.android_plugin.models.CommonMetrics;
import be.soldara.bipt.qos3.android_plugin.models.views.Views;

import com.fasterxml.jackson.annotation.JsonView;

public class DelayMeasurementMetrics {
	@JsonView(Views.Partial.class)
	private CommonMetrics delay = new CommonMetrics();
	/**
	 * Null until computed; it is set to the standard deviation of delay.
	 */
	private Double jitter;
	/**
	 * A fraction from 0 to 1, or null when there were no sequences.
	 */
	private Double messageLoss;
	
	public CommonMetrics getDelay() {
		return this.delay;
	}
	
	public Double getJitter() {
		return this.jitter;
	}
	
	public Double getMessageLoss() {
		return this.messageLoss;
	}
	
	public void setDelay(CommonMetrics value) { 
		this.delay = value;
	}
	
	public void setJitter(Double value) {
		this.jitter = value;
	}
	
	public void setMessageLoss(Double value) {
		this.messageLoss = value;
	}
}
