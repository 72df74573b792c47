/*
 * Builds its whole screen as one TextView filled from the launching intent. An intent without the
 * extra shows an empty view.
 */
package com.welbelia.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the message of an unexpected error, passed in the extra com.welbelia.common.ErrorMessage.
 */
public class DisplayErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra("com.welbelia.common.ErrorMessage"));
        setContentView(message);
    }
}
