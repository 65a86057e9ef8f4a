// Stand-in for the MLKit barcode library (ML Kit and the camera run native code for a device): the
// scanning screen: its layout, then initUI and the scanner; frames come through getCameraScan().onFrame.
package com.king.mlkit.vision.barcode;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import com.google.mlkit.vision.barcode.Barcode;
import com.king.mlkit.vision.camera.AnalyzeResult;
import com.king.mlkit.vision.camera.CameraScan;
import java.util.List;

public abstract class BarcodeCameraScanActivity extends AppCompatActivity implements CameraScan.OnScanResultCallback {
    private CameraScan cameraScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initUI();
    }

    public void initUI() {
        initCameraScan();
    }

    public void initCameraScan() {
        cameraScan = new CameraScan(this);
    }

    public CameraScan getCameraScan() {
        return cameraScan;
    }

    public abstract int getLayoutId();

    @Override
    public abstract void onScanResultCallback(AnalyzeResult<List<Barcode>> result);
}
