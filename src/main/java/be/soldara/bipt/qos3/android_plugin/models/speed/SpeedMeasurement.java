/*
 * Wraps the data of one speed measurement and sums its download and upload volumes into a
 * transferred total. The data object starts as a default, non-null instance, and
 * computeTransferred still copes if the data or either transfer has since been set to null.
 */
package be.soldara.bipt.qos3.android_plugin.models.speed;

import be.soldara.bipt.qos3.android_plugin.models.Measurement;

public class SpeedMeasurement extends Measurement {

    // region Properties

    private SpeedMeasurementData data = new SpeedMeasurementData();

    // endregion

    // region Getters

    @Override
    public SpeedMeasurementData getData() {
        return data;
    }

    // endregion

    // region Setters

    public void setData(SpeedMeasurementData data) {
        this.data = data;
    }

    // endregion

    // region Logic

    @Override
    public Double computeTransferred() {
        Double transferred = 0.0;
        if (data != null) {
            if (data.getDownload() != null && data.getDownload().getVolume() != null) {
                // longValue drops any fractional part of a volume before it is added, and a null
                // transfer or volume adds nothing, so a measurement with no volumes yields 0.0.
                transferred += data.getDownload().getVolume().longValue();
            }
            if (data.getUpload() != null && data.getUpload().getVolume() != null) {
                transferred += data.getUpload().getVolume().longValue();
            }
        }
        return transferred;
    }

    // endregion

}
