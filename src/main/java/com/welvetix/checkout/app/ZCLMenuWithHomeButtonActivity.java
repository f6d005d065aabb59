package com.welvetix.checkout.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the app's screens: an action bar with the home (up) button and the app's options menu,
 * from which the FAQ screen is opened.
 */
public class ZCLMenuWithHomeButtonActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        // getActionBar() gives null when the theme has no action bar, and then no up button is
        // shown.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen, which returns to whatever started it.
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_faq) {
            startActivity(new Intent(this, FAQActivity.class));
            return true;
        }
        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
