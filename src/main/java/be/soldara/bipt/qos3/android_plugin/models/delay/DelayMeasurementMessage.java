package be.soldara.bipt.qos3.android_plugin.models.delay;

/**
 * One message of a sequence, timed in epoch milliseconds. The times are package-visible because
 * DelayMeasurementData reads them directly.
 */
public class DelayMeasurementMessage {
	Long start;
	Long stop;
	private Integer payloadLength;
	
	public Long getStart() {
		return start;
	}
	
	public Long getStop() {
		return stop;
	}
	
	public Integer getPayloadLength() {
		return payloadLength;
	}
	
	public void setStart(Long start) {
		this.start = start;
	}
	
	public void setStop(Long stop) {
		this.stop = stop;
	}
	
	public void setPayloadLength(Integer payloadLength) {
		this.payloadLength = payloadLength;
	}
}
