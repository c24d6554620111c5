/*
 * Opens the target web screen with the title and link that the drawer's dialog would pass. It
 * checks that the screen shows the title and loads exactly that link in its WebView, then saves
 * the page as a PDF through the download button using the bill PDF test's helper.
 */
package com.tordaria.hdorder.Ui.TargetWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Bill.ActivityBillViewToPdfTest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityTargetWebViewTest {

    @Test
    public void loadsTheTargetPageAndSavesItAsAPdf() throws Exception {
        Host.backend();
        // the link as the drawer's Target dialog builds it from its default dates
        String f = new SimpleDateFormat("1-MMM-yyyy", Locale.getDefault()).format(new Date());
        // The from pattern has a literal day 1, so it always gives the first of the current month,
        // while the to date is today. For example, a run on the 15th of a month sends day 1 and
        // day 15. Both use the default locale because month abbreviations depend on it.
        String t = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        // The backend routes by path alone, so this made-up host still reaches the target page
        // handler.
        String link = "https://orders.example/app/target.php?fdt=" + Uri.encode(f) + "&tdt=" + Uri.encode(t) + "&unm=" + Uri.encode("ravi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTargetWebView.class)
                .putExtra("title", "Target").putExtra("link", link);
        ActivityTargetWebView screen = Robolectric.buildActivity(ActivityTargetWebView.class, intent).setup().get();

        assertEquals("Target", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // The WebView must load the link exactly as it was passed in the extra, query and encoding
        // included.
        assertEquals(link, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());

        ActivityBillViewToPdfTest.savedPdf(screen, R.id.downloadBtn);
    }
}
