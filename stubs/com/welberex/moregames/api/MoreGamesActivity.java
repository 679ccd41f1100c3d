/*
 * Stand-in for the more-games module's screen: with no promo server it lists nothing.
 */
package com.welberex.moregames.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MoreGamesActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("More games");
        setContentView(text);
    }
}
