/*
 * Sets up the main screen: the toolbar becomes the action bar, and a TabLayout is linked to a
 * ViewPager whose pages come from LogPagerAdapter. setupWithViewPager listens for adapter changes,
 * so setting the adapter afterwards still fills in the tabs.
 */
package com.tools.frp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tools.frp.R;
import com.tools.frp.pager.LogPagerAdapter;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        TabLayout tabLayout = findViewById(R.id.mTabLayout);
        ViewPager mViewPager = findViewById(R.id.mViewPager);
        tabLayout.setupWithViewPager(mViewPager);
        LogPagerAdapter adapter = new LogPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
    }
}
