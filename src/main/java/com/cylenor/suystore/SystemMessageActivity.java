/*
 * Fills the message view from the intent and finishes on back; the "" + prefix turns a missing
 * extra into the text "null" rather than a null argument.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvolix.wangzuwang.R;

/**
 * Shows one system message, passed as extra "Message".
 */
public class SystemMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        ((TextView) findViewById(R.id.tv_message)).setText(
                "" + getIntent().getStringExtra("Message"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
