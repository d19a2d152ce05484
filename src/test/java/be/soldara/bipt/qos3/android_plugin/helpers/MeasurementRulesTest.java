/*
 * Checks the arithmetic of the measurement models on hand-built data, with no plugin involved:
 * delay metrics, signal averaging and the estimate of bytes transferred. The sample helper builds
 * a delay sample whose connection and sequences carry only the times these rules read; a sequence
 * given one time has a request start but no response stop.
 */
package be.soldara.bipt.qos3.android_plugin.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import be.soldara.bipt.qos3.android_plugin.models.CommonMetrics;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurementData;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurementSample;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurementSequence;
import be.soldara.bipt.qos3.android_plugin.models.signal.SignalMetrics;

import org.junit.Test;

public class MeasurementRulesTest {

    private static DelayMeasurementSample sample(long connectStart, long connectStop, long[]... sequences) {
        DelayMeasurementSample sample = new DelayMeasurementSample(0);
        sample.getConnect().setStart(connectStart);
        sample.getConnect().setStop(connectStop);
        for (long[] times : sequences) {
            DelayMeasurementSequence sequence = new DelayMeasurementSequence(sample.getSequences().size());
            sequence.getRequest().setStart(times[0]);
            if (times.length > 1) sequence.getResponse().setStop(times[1]);
            sample.getSequences().add(sequence);
        }
        return sample;
    }

    @Test
    public void delaysAddTheConnectTimeAndIncompleteSequencesAreLost() {
        DelayMeasurementData data = new DelayMeasurementData();
        // 20 + 30 = 50 and 20 + 10 = 30; the third sequence got no answer
        data.getSamples().add(sample(5, 25, new long[] {100, 130}, new long[] {200, 210}, new long[] {300}));
        // 40 + 30 = 70
        data.getSamples().add(sample(1000, 1040, new long[] {1100, 1130}));
        data.computeMetrics();
        CommonMetrics delay = data.getMetrics().getDelay();
        assertEquals(30.0, delay.getMin(), 0);
        assertEquals(70.0, delay.getMax(), 0);
        assertEquals(50.0, delay.getAvg(), 0);
        // Delays 50, 30 and 70 give a stdev of 20 only with the n − 1 divisor: squared deviations
        // 0 + 400 + 400 = 800, and 800 / 2 = 400.
        assertEquals(20.0, delay.getStdev(), 1e-9);
        assertEquals(20.0, data.getMetrics().getJitter(), 1e-9);
        // One of the four sequences never got its response stop: 1 / 4 = 0.25.
        assertEquals(0.25, data.getMetrics().getMessageLoss(), 1e-9);

        // no complete sequence leaves the metrics as they were
        DelayMeasurementData lost = new DelayMeasurementData();
        lost.getSamples().add(sample(5, 25, new long[] {100}));
        lost.computeMetrics();
        assertNull(lost.getMetrics().getDelay().getAvg());
        assertNull(lost.getMetrics().getMessageLoss());
    }

    @Test
    public void signalMetricsAverageInMilliwatts() {
        CommonMetrics metrics = SignalMetrics.dbmMetrics(new Double[] {-30.0, -20.0});
        assertEquals(-30.0, metrics.getMin(), 1e-9);
        assertEquals(-20.0, metrics.getMax(), 1e-9);
        // (0.001 + 0.01) / 2 mW
        assertEquals(10 * Math.log10(0.0055), metrics.getAvg(), 1e-9);
        assertNull(metrics.getStdev());
    }

    @Test
    public void delayTransferredIsEstimatedPerSampleAndSequence() {
        DelayMeasurement measurement = new DelayMeasurement();
        assertEquals(0.0, measurement.computeTransferred(), 0);
        for (int i = 0; i < 10; i++) {
            measurement.getData().getSamples().add(sample(0, 1, new long[] {2, 3}));
        }
        // Ten samples of one sequence each give 8200 bytes apiece.
        assertEquals(82000.0, measurement.computeTransferred(), 0);
        measurement.getData().getSamples().add(sample(0, 1, new long[] {2}, new long[] {3}));
        // The extra sample has two sequences, the second without a response, and still adds 8000
        // for the sample and 200 for each sequence.
        assertEquals(82000.0 + 8000 + 400, measurement.computeTransferred(), 0);
    }
}
