/*
 * Adds the first wizard step as the root of the content view on a fresh start only; after
 * recreation the fragment manager restores that step itself.
 */
package com.pelrotia.store.ui.wizard;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

/**
 * Hosts the app detail page.
 */
public class WizardExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            GuidedStepFragment.addAsRoot(this, new WizardExample1stStepFragment(), android.R.id.content);
        }
    }
}
