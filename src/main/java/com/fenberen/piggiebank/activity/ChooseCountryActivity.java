/*
 * Lists country names and, when one is tapped, returns that country's name and code to the calling
 * activity as a result, then closes. Both lists come from AppUtils, once to fill the adapter and
 * again on each tap. The tapped position indexes both lists, so they must share order and length.
 */
package com.fenberen.piggiebank.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valranor.android.core.helpers.AppUtils;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.adapter.CountryChooseAdapter;

import java.util.ArrayList;

public class ChooseCountryActivity extends NMActivity implements CountryChooseAdapter.onClick {

    @Override
    protected void initData() {

    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_choose_country);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initUIComponents() {
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CountryChooseAdapter adapter = new CountryChooseAdapter(this);
        adapter.setData(AppUtils.getCountryName(this), AppUtils.getCode(this));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void click(int position) {
        // Fetched again rather than kept from initUIComponents; the position must be in range for
        // both lists or get throws IndexOutOfBoundsException.
        ArrayList<String> countryNameList = AppUtils.getCountryName(this);
        ArrayList<String> countryCodeList = AppUtils.getCode(this);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("name", countryNameList.get(position));
        bundle.putString("code", countryCodeList.get(position));
        // The caller reads the Bundle stored under "bundle", then its "name" and "code" strings.
        intent.putExtra("bundle", bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected int setTitle() {
        return 0;
    }
}
