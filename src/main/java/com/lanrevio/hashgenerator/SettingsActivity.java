/*
 * Binds two spinners to integer preferences in the shared MainActivity.mPreferences. Each spinner
 * opens at its stored position and writes back every selection, so the screens find the choice the
 * next time they read those keys.
 */
package com.lanrevio.hashgenerator;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Writes the default function and the theme that the screens read from MainActivity.mPreferences.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        bind(findViewById(R.id.function), R.array.function, "function");
        bind(findViewById(R.id.theme), R.array.theme, "theme");
    }

    /**
     * Shows the stored position and stores each selected one under key.
     */
    void bind(Spinner spinner, int entries, final String key) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, entries, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A key that was never stored reads as 0, so each spinner first shows the first entry of
        // its array resource.
        spinner.setSelection(MainActivity.mPreferences.getInt(key, 0));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The stored value is the adapter position, not the entry text, so picking the
                // third theme stores 2.
                MainActivity.mPreferences.edit().putInt(key, i).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }
}
