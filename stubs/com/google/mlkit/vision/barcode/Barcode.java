// Stand-in for ML Kit's barcode scanner (native code for a device): a decoded code.
package com.google.mlkit.vision.barcode;

public class Barcode {
    public static final int FORMAT_ALL_FORMATS = 0xFFFF;
    public static final int FORMAT_QR_CODE = 256;

    private final String displayValue;

    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
