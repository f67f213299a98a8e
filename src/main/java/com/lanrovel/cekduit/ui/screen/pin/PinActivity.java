/*
 * Decides once in onCreate whether the user is creating or entering a PIN, shows the matching
 * title and checks the input on each tap of submit, keeping the PIN in AppPreferences.
 */
package com.lanrovel.cekduit.ui.screen.pin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovel.cekduit.R;
import com.lanrovel.cekduit.data.preferences.AppPreferences;
import com.lanrovel.cekduit.ui.screen.BaseActivity;
import com.lanrovel.cekduit.ui.screen.MainActivity;

/**
 * The PIN screen. With no PIN stored, the PIN entered is saved; otherwise it must match the
 * stored one. Either way the main screen opens and this one finishes.
 */
public class PinActivity extends BaseActivity {
    private AppPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        preferences = new AppPreferences(this);
        // Fixed for the life of this screen; the empty string AppPreferences returns stands for no
        // PIN stored.
        final boolean creating = preferences.getPin().isEmpty();
        ((TextView) findViewById(R.id.pinTitle)).setText(creating ? R.string.pin_create : R.string.pin_enter);
        final EditText pinInput = findViewById(R.id.pinInput);
        findViewById(R.id.pinSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinInput.getText().toString();
                // Empty input is rejected in both modes, so an empty PIN is never saved and empty
                // keeps meaning that none exists.
                if (pin.isEmpty()) {
                    Toast.makeText(PinActivity.this, R.string.pin_empty, Toast.LENGTH_SHORT).show();
                } else if (creating) {
                    preferences.savePin(pin);
                    openMain();
                } else if (pin.equals(preferences.getPin())) {
                    openMain();
                } else {
                    // The field is cleared after a mismatch so the next attempt starts empty.
                    pinInput.setText("");
                    Toast.makeText(PinActivity.this, R.string.pin_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen from the back stack, so going back from the main screen
        // does not return here.
        finish();
    }
}
