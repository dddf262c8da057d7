/*
 * Shows the knock-action preferences from the XML resource inside the settings layout, and keeps a
 * seek bar in step with the SensiSetting int. onCreate sets the bar from the saved value (100 when
 * none is saved) and then registers itself. Every progress change is saved at once.
 */
package com.jalvazo.tipSkip;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.SeekBar;

/**
 * Settings: the action of 2, 3 and 4 knocks (default preferences) and the sensitivity
 * (preferences file "SensiSetting").
 */
public class SettingsActivity extends PreferenceActivity implements SeekBar.OnSeekBarChangeListener{
    /**The preferences that store the sensitivity*/
    private SharedPreferences sensiSetting;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        addPreferencesFromResource(R.xml.settings);
        sensiSetting = getSharedPreferences("SensiSetting", MODE_PRIVATE);
        SeekBar sensiBar = (SeekBar) findViewById(R.id.sensiBar);
        // Set before the listener is registered, so restoring the value does not write it back.
        sensiBar.setProgress(sensiSetting.getInt("SensiSetting", 100));
        sensiBar.setOnSeekBarChangeListener(this);
    }

    /** Saves the new sensitivity */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so programmatic changes such as setProgress are saved as well.
        // apply writes to disk later, but the in-memory preferences hold the new value at once.
        sensiSetting.edit().putInt("SensiSetting", progress).apply();
    }

    /**
     * Nothing to do here, since every change is already saved in onProgressChanged.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
