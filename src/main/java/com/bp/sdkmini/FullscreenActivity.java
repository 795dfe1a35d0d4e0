/*
 * Shows the bp_activity_fullscreen layout when created and adds no other behaviour.
 */
package com.bp.sdkmini;

import android.app.Activity;
import android.os.Bundle;

public class FullscreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bp_activity_fullscreen);
    }
}
