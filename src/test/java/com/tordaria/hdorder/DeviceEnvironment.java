package com.tordaria.hdorder;

import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host resolves the app's public folders ("/HDOrder/pdf/") at the machine's root and makes them
 * there; a device puts them under its external storage folder, as this does (in the host's temp
 * folder). Every test gets it through robolectric.properties.
 */
@Implements(Environment.class)
public class DeviceEnvironment extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        return new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("external").toFile(), type);
    }
}
