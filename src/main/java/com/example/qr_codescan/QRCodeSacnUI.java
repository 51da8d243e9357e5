/*
 * Scans a QR code from live camera frames. Once the surface exists, the camera previews into it
 * and passes every frame to onPreviewFrame. That method decodes the frame's luminance and, on the
 * first success, sets the text as the result and finishes. The camera is released in onPause, so
 * leaving the screen stops the preview.
 */
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** Reads a QR code from the camera preview and returns its text as the extra "qrcode". */
public class QRCodeSacnUI extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader serves every frame, which is why it is reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera. If opening or attaching fails, the user is told
            // and the activity finishes as cancelled.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Only the Y plane at the start of the frame is read, over the full preview with no crop:
        // a 640x480 frame uses its first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The decoded text goes back to the caller under the extra qrcode.
            setResult(RESULT_OK, new Intent().putExtra("qrcode", result.getText()));
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next
        } finally {
            // Runs whether decoding succeeded or threw, so the next frame starts from a clean
            // reader.
            reader.reset();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so that no further frame is delivered to this
            // activity.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling marks the camera as released, so a second onPause skips this block.
            camera = null;
        }
    }
}
