/*
 * Shows a maintenance notice whose time line is built by inserting the "start" and "end" intent
 * extras into the system_defend_time format string.
 */
package com.valranor.android.core.activities;

import android.widget.TextView;

import com.valranor.android.core.R;
import com.valranor.android.core.abstracts.NMActivity;
import com.valranor.android.core.managers.GlobalManager;

public class SystemDefendActivity extends NMActivity {
    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_system_defend);
    }

    @Override
    protected void initData() {
        // Copies the region flag into isChina, a field declared outside this class.
        isChina = GlobalManager.getInstance().isChina();
    }

    @Override
    protected void initUIComponents() {
        TextView tvContactUs = findViewById(R.id.tv_contact_us);

        // Both extras are read as strings, and a missing one arrives as null.
        String content1 = getIntent().getStringExtra("start");
        String content2 = getIntent().getStringExtra("end");
        TextView tvTime = findViewById(R.id.tv_time);
        tvTime.setText(getString(R.string.system_defend_time, content1, content2));
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected int setTitle() {
        return 0;
    }
}
