package be.soldara.bipt.qos3.android_plugin.models.delay;

/**
 * Times the opening of one WebSocket, in epoch milliseconds.
 */
public class DelayMeasurementConnect {
	private Long start;
	private Long stop;
	
	public Long getStart() {
		return start;
	}
	
	public Long getStop() {
		return stop;
	}
	
	public void setStart(Long start) {
		this.start = start;
	}
	
	public void setStop(Long stop) {
		this.stop = stop;
	}
}
