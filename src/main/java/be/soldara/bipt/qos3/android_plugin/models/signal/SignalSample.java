/*
 * A plain holder for one radio signal reading. Every numeric field is a boxed Long, so a value the
 * reading lacks stays null instead of becoming 0. Signal.computeMetrics reads only dbm from it and
 * skips samples where that is null. No setter checks or changes its value, so ranges and units are
 * whatever the caller supplies.
 */
package be.soldara.bipt.qos3.android_plugin.models.signal;

public class SignalSample {
	private Long asuLevel;
	private Long cqi;
	/**
	 * The only field that Signal.computeMetrics uses; a null here leaves the sample out of the dBm
	 * statistics.
	 */
	private Long dbm;
	private Long level;
	private Long rssi;
	private Long rssiWifi;
	private Long rsrp;
	private Long rsrq;
	private Long rssnr;
	private Long ss;
	/**
	 * The only non-numeric field; it is stored and returned as given.
	 */
	private String string;
	private Long ta;
	private Long linkSpeed;
	private Long frequency;

	public Long getAsuLevel() {
		return asuLevel;
	}

	public Long getCqi() {
		return cqi;
	}

	public Long getDbm() {
		return dbm;
	}

	public Long getLevel() {
		return level;
	}

	public Long getRssi() {
		return rssi;
	}

	public Long getRssiWifi() {
		return rssiWifi;
	}

	public Long getRsrp() {
		return rsrp;
	}

	public Long getRsrq() {
		return rsrq;
	}

	public Long getRssnr() {
		return rssnr;
	}

	public Long getSs() {
		return ss;
	}

	public String getString() {
		return string;
	}

	public Long getTa() {
		return ta;
	}

	public Long getLinkSpeed() {
		return linkSpeed;
	}

	public Long getFrequency() {
		return frequency;
	}

	public void setAsuLevel(Long value) {
		asuLevel = value;
	}

	public void setCqi(Long value) {
		cqi = value;
	}

	/**
	 * Setting null takes this sample out of the dBm statistics without removing it from the
	 * samples list.
	 */
	public void setDbm(Long value) {
		dbm = value;
	}

	public void setLevel(Long value) {
		level = value;
	}

	public void setRssi(Long value) {
		rssi = value;
	}

	public void setRssiWifi(Long value) {
		rssiWifi = value;
	}

	public void setRsrp(Long value) {
		rsrp = value;
	}

	public void setRsrq(Long value) {
		rsrq = value;
	}

	public void setRssnr(Long value) {
		rssnr = value;
	}

	public void setSs(Long value) {
		ss = value;
	}

	public void setString(String value) {
		string = value;
	}

	public void setTa(Long value) {
		ta = value;
	}

	public void setLinkSpeed(Long value) {
		linkSpeed = value;
	}

	public void setFrequency(Long value) {
		frequency = value;
	}
}
