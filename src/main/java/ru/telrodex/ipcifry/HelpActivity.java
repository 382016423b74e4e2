/*
 * Shows HTML help pages from the app's assets in a WebView. Buttons switch between the rules page
 * and the program-use page, or close the screen. The launching intent's "tip" extra picks the
 * page, and its "topic" extra adds an anchor.
 */
package ru.telrodex.ipcifry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class HelpActivity extends Activity {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        String help_page_rules;
        String help_page_program_use;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        webview = (WebView)findViewById(R.id.web_view);
        help_page_rules = getString(R.string.help_page_rules);
        help_page_program_use = getString(R.string.help_page_program_use);

        ((Button)findViewById(R.id.help_btn_close)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        ((Button)findViewById(R.id.help_btn_rules)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The button handlers look the page names up again at click time.
                webview.loadUrl("file:///android_asset/"+getString(R.string.help_page_rules));
            }
        });

        ((Button)findViewById(R.id.help_btn_use_program)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                webview.loadUrl("file:///android_asset/"+getString(R.string.help_page_program_use));
            }
        });

        // Loads the rules page by default, before the intent extras are read.
        webview.loadUrl("file:///android_asset/"+help_page_rules);

        Intent i = getIntent();


        if (i != null)
        {
            // A missing "tip" counts as 0 and reloads the rules page. Values other than 0 or 1
            // keep the page already loaded.
            int tip = i.getIntExtra("tip",0);
            String topic = i.getStringExtra("topic");

            if (topic == null)
                topic = "";
            // A topic such as "intro" becomes the fragment "#intro", so the WebView jumps to that
            // anchor.
            if (!topic.isEmpty())
                topic = "#" + topic;

            switch (tip)
            {
                case 0:
                    webview.loadUrl("file:///android_asset/"+help_page_rules+topic);
                    break;
                case 1:
                    webview.loadUrl("file:///android_asset/"+help_page_program_use+topic);
                    break;
            }

        }
    }
}
