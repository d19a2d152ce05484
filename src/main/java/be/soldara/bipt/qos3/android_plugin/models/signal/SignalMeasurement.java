/*
 * A signal measurement whose computeTransferred always reports zero.
 */
package be.soldara.bipt.qos3.android_plugin.models.signal;

import be.soldara.bipt.qos3.android_plugin.models.Measurement;

public class SignalMeasurement extends Measurement {
	@Override
	public Double computeTransferred() {
		return 0d;
	}
}
