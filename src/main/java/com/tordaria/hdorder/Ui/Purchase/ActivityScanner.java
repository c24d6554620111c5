/*
 * Opens the camera in onResume and releases it in onPause, while the preview surface arrives
 * separately through the SurfaceHolder callbacks. startPreview is called from both places and
 * starts only once both the camera and the surface exist, so either order works. Each preview
 * frame goes to decode as delivered, then rotated. One shared reader is reset after every attempt.
 */
package com.tordaria.hdorder.Ui.Purchase;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tordaria.hdorder.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

/**
 * Reads a barcode with the camera. Every preview frame is decoded with zxing; the first code found
 * goes back to the caller as the String extra "result" with RESULT_OK. Back returns nothing. The
 * callers start it for a result once the CAMERA permission is granted.
 */
public class ActivityScanner extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    SurfaceView preview;
    SurfaceHolder surface;
    Camera camera;
    /**
     * One reader is shared by every attempt; decode resets it in finally, so nothing carries over
     * from one frame to the next.
     */
    final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        preview = findViewById(R.id.preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null on a device without a back-facing camera and throws
            // RuntimeException when the camera can't be connected; both cases end in the toast and
            // finish below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // This turns only the on-screen preview; the bytes given to onPreviewFrame keep the
            // sensor's orientation, which is why frames are also decoded rotated.
            camera.setDisplayOrientation(90);
        }
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered for
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        // Whichever of onResume and surfaceCreated runs second starts the preview; the first call
        // returns here.
        if (camera == null || surface == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surface);
            camera.startPreview();
        } catch (IOException e) {
            Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is kept until onPause; only the surface reference is dropped.
        surface = null;
    }

    /**
     * Frames are NV21: the first width*height bytes are the luminance zxing reads. A frame is also
     * tried turned a quarter, as the sensor lies across a phone held upright.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Once a result has been set, frames already queued are skipped so the result isn't set
        // again.
        if (isFinishing()) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        String text = decode(data, w, h);
        if (text == null) {
            // Only the luminance plane is copied: pixel (x, y) goes to row x, column h-1-y of an
            // h-wide image; with w=4 and h=3, pixel (0,0) lands at index 2, the top-right corner.
            byte[] turned = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    turned[x * h + (h - 1 - y)] = data[y * w + x];
                }
            }
            // Width and height swap for the turned copy.
            text = decode(turned, h, w);
        }
        if (text != null) {
            Intent i = new Intent();
            i.putExtra("result", text);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    private String decode(byte[] luminance, int width, int height) {
        try {
            // The crop starts at 0,0 and covers the whole frame, and false means the image is not
            // mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
