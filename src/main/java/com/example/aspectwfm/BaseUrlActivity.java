/*
 * Shows a form for the server's base URL and hands the typed text to BaseUrlStorage, which tests
 * it, saves it and moves on to MainActivity, so this activity keeps no state of its own.
 */
package com.example.aspectwfm;

import LannoVik.BaseUrlStorage;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

import com.aspect.aspectwfm.R;

// Asks for the server's Base URL until a tested one is saved
public class BaseUrlActivity extends ActionBarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_url);
    }

    // Save button: BaseUrlStorage tests the URL and opens MainActivity when it is good
    public void SaveBaseUrl(View view)
    {
        String newBaseUrl = ((EditText)findViewById(R.id.baseUrl)).getText().toString();
        // The activity is passed both as the storage's context and to the save call; a failed test
        // leaves this screen open with invalidBaseUrl shown and nothing stored, as AppTest checks.
        new BaseUrlStorage(this).SaveBaseUrl(this, newBaseUrl);
    }
}
