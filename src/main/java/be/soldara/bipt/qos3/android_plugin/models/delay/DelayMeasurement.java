/*
 * A delay measurement: it wraps DelayMeasurementData and a flag for the server refusing tests, and
 * estimates transferred volume from the counts of samples and sequences.
 */
package be.soldara.bipt.qos3.android_plugin.models.delay;

import be.soldara.bipt.qos3.android_plugin.models.Measurement;
import be.soldara.bipt.qos3.android_plugin.models.views.Views;

import com.fasterxml.jackson.annotation.JsonView;

import java.util.List;

public class DelayMeasurement extends Measurement {
	@JsonView(Views.Partial.class)
	private DelayMeasurementData data = new DelayMeasurementData();
	/**
	 * Package-private and not annotated with JsonView, unlike data.
	 */
	boolean serverHadTooManyTests;

	@Override
	public DelayMeasurementData getData() {
		return data;
	}

	public void setData(DelayMeasurementData value) {
		data = value;
	}
	
	public boolean getServerHadTooManyTests() {
		return serverHadTooManyTests;
	}
	
	public void setServerHadTooManyTests(boolean value) {
		serverHadTooManyTests = value;
	}

	@Override
	public Double computeTransferred() {
		List<DelayMeasurementSample> samples = data.getSamples();
		int sequenceCount = 0;
		int sampleCount = 0;
		// When the loop ends, sampleCount equals samples.size(), and sequenceCount is the total of
		// all the samples' sequence lists.
		for (sampleCount = 0; sampleCount < samples.size(); sampleCount++) {
			DelayMeasurementSample sample = samples.get(sampleCount);
			sequenceCount += sample.getSequences().size();
		}
		
		// Fixed estimate per sample plus a fixed estimate per sequence.
		double delay = 64 * 125 * ((double)sampleCount) + 8 * 25 * ((double)sequenceCount);
		// Example: 10 samples with 1 sequence each give 64*125*10 + 8*25*10 = 80000 + 2000 =
		// 82000.
		return delay;
	}
}
