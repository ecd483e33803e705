/*
 * Opens one channel: the title bar shows the title and a back link, and the content area holds the
 * list fragment built from the intent's extras.
 */
package com.xk.span.zutuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.ui.fragment.PdLiveFragment;

/**
 * One channel's list: the "title" extra over a PdLiveFragment for the "filter", "fl_index" (the
 * category), "paixu" and "outId" extras.
 */
public class PdLiveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_pd_live);
        // Missing int extras fall back to 0. A missing "paixu" is passed on as null.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.text_pdTitle)).setText(intent.getStringExtra("title"));
        findViewById(R.id.linear_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen opened this one.
                finish();
            }
        });
        // Uses replace, not add, so the list fragment is put into pd_content directly.
        getSupportFragmentManager().beginTransaction().replace(R.id.pd_content, PdLiveFragment.newInstance(
                intent.getIntExtra("filter", 0), intent.getIntExtra("fl_index", 0),
                intent.getStringExtra("paixu"), intent.getIntExtra("outId", 0))).commit();
    }
}
