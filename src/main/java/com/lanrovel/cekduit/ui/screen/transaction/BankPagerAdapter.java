/*
 * Pager adapter over bank account pages, kept in two parallel lists: one of fragments and one of
 * their account ids, at matching indexes.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class BankPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private List<Long> itemIds;

    BankPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragments = new ArrayList<>();
        this.itemIds = new ArrayList<>();
    }

    /**
     * Returns the page position for an account id, or -1 when it is absent. The long is boxed so
     * it matches the stored Long values.
     */
    public int indexOfId(long itemId) {
        return itemIds.indexOf(itemId);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment) {
        itemIds.add(((BankAccountFragment) fragment).getAccountId());
        fragments.add(fragment);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
