/*
 * Shows one text field and a send button. The button builds a mailto intent with a fixed subject
 * and the typed text as body, and lets the user pick the app through a chooser.
 */
package com.jalribex.shouhuan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jstyle.nologin.smarttop.R;

/**
 * Feedback: the typed text is handed to the phone's mail app.
 */
public class AdviceActivity extends BaseActivity implements View.OnClickListener {
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        editText = (EditText) findViewById(R.id.editText_advice);
        findViewById(R.id.button_advice_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // ACTION_SENDTO with a bare mailto: URI matches only apps that handle mailto, and no
        // recipient is filled in.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.advice_title));
        mail.putExtra(Intent.EXTRA_TEXT, editText.getText().toString());
        // The chooser also copes with a phone that has no mail app.
        startActivity(Intent.createChooser(mail, getString(R.string.advice_send)));
    }
}
