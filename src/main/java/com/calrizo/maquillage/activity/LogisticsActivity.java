/*
 * Logistics screen: sets a back-arrow title and shows a vertical RecyclerView list backed by a
 * LogisticsInfoAdapter built with no arguments.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.LogisticsInfoAdapter;

/**
 * 物流信息
 */
public class LogisticsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        initTitle(R.drawable.ic_back, "物流信息");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // RecyclerView lays out no items until it has a layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LogisticsInfoAdapter());
    }
}
