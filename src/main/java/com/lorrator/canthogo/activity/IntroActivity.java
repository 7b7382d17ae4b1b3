package com.lorrator.canthogo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrator.canthogo.R;

/**
 * Welcome screen shown on the first launch; its button leads to the home screen.
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
