package com.pelrotia.store.ui.grid;

import android.app.Activity;
import android.os.Bundle;

import com.pelrotia.store.R;

public class GridExampleActivity extends Activity {

    public static class sharedObject {
        public static String searchQuery;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first: super.onCreate creates a restored fragment, which reads it.
        sharedObject.searchQuery = getIntent().getStringExtra("searchQuery");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_example);
    }
}
