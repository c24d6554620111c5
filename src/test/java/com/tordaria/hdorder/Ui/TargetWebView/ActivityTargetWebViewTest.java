package com.tordaria.hdorder.Ui.TargetWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityTargetWebViewTest {

    @Test
    public void loadsTheTargetPageAndRunsSaveAndShareAsFarAsThePrintApiGoesHere() throws Exception {
        Host.backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the link as the drawer's Target dialog builds it from its default dates
        String f = new SimpleDateFormat("1-MMM-yyyy", Locale.getDefault()).format(new Date());
        String t = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        String link = "http://orders.example/app/target.php?fdt=" + Uri.encode(f) + "&tdt=" + Uri.encode(t) + "&unm=" + Uri.encode("ravi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTargetWebView.class)
                .putExtra("title", "Target").putExtra("link", link);
        ActivityTargetWebView screen = Robolectric.buildActivity(ActivityTargetWebView.class, intent).setup().get();

        assertEquals("Target", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(link, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());

        // Robolectric's WebView gives no print adapter: each job shows the HUD, ends in failure()
        // and closes it, with no PDF to open or share
        for (String option : new String[]{"Save to Phone", "Share on WhatsApp"}) {
            screen.findViewById(R.id.downloadBtn).performClick();
            Host.tap(option);
        }
        int huds = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
            if (!(d instanceof AlertDialog)) huds++;
        }
        assertEquals(2, huds);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
