/*
 * Supplies the three pages in fixed order: client host (type 0), server host (type 1), then
 * settings. All fragments are created up front in the constructor, and getItem and getPageTitle
 * index the same list, so each tab's title comes from that fragment's getTitle.
 */
package com.tools.frp.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tools.frp.fragment.BaseFragment;
import com.tools.frp.fragment.FrpHostFragment;
import com.tools.frp.fragment.SettingsFragment;

import java.util.ArrayList;
import java.util.List;

public class LogPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    public LogPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);

        fragments = new ArrayList<>();
        fragments.add(FrpHostFragment.newInstance(0));
        fragments.add(FrpHostFragment.newInstance(1));
        fragments.add(new SettingsFragment());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
