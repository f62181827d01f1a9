package com.pelrotia.store.ui.wizard;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

import com.pelrotia.store.models.DetailedCard2;

/**
 * A guided step of the detail page, reading the card from the activity's "json" extra.
 */
public class WizardExampleBaseStepFragment extends GuidedStepFragment {

    protected DetailedCard2 mCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which builds the actions from the card.
        mCard = (DetailedCard2) getActivity().getIntent().getSerializableExtra("json");
        super.onCreate(savedInstanceState);
    }

    protected WizardExampleActivity getWizardActivity() {
        return (WizardExampleActivity) getActivity();
    }
}
