/*
 * Shows the risk screen layout, and its back button finishes the activity to return to the
 * previous screen.
 */
package com.xs.jyxt;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class RiskActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk);

        ImageButton backButton = (ImageButton) findViewById(R.id.back_menu);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
