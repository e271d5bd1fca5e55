/*
 * Full-screen activity showing the terms text in a scrollable TextView; its close button finishes
 * it.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class TermActivity extends Activity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.term_activity);

        Button closeButton = (Button) findViewById(R.id.terms_activity_close_button);
        closeButton.setOnClickListener(this);
        
        TextView termsText = (TextView) findViewById(R.id.term_activity_text);
        // ScrollingMovementMethod lets the TextView scroll its own text without an enclosing
        // ScrollView.
        termsText.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.terms_activity_close_button:
           // Finishing returns to the activity that started this one.
           finish();
           break;        
        }       
    } 
}
