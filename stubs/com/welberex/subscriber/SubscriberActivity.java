/*
 * Stand-in for the newsletter module's subscriber screen: it shows its title and info texts and
 * closes on Back; there is no subscription server.
 */
package com.welberex.subscriber;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class SubscriberActivity extends Activity
{
    public static final String EXTRA_APP_NAME = "APP_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i("SubscriberActivity", "Newsletter of " + getIntent().getStringExtra(EXTRA_APP_NAME));
        TextView text = new TextView(this);
        text.setText(getString(R.string.welberex_subscriber_title) + "\n" + getString(R.string.welberex_subscriber_info));
        setContentView(text);
    }
}
