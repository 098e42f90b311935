package com.renvedor.hiband_v3.dialog;

import com.renvedor.hiband_v3.R;

/**
 * GpsDialog with the text of the GPS run: the same buttons, listeners and
 * ConfirmListener/CancelListener types.
 */
public class GpsSportDialog extends GpsDialog {

    public GpsSportDialog() {
        super(R.string.dialog_gps_sport_message);
    }
}
