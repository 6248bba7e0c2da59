/*
 * Holds an ordered list of page fragments and a parallel list of titles, so index i in both always
 * describes the same page. addFragment is the only place pages are appended, and each append
 * refreshes the pager. The pager asks getItem for new pages, while instantiateItem and destroyItem
 * keep a map of the fragments actually attached, which getFragment reads. getTabView builds custom
 * tab views from the same titles.
 */
package com.norvirex.norvirex.tournament;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Pages of fragments with their tab titles. */
public class CommonPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final SparseArray<Fragment> shown = new SparseArray<>();

    public CommonPagerAdapter(FragmentManager fm, int tabCount) {
        // Only the visible page is resumed; the pages kept alive beside it stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        notifyDataSetChanged();
    }

    public void addFragmentWithBundle(Fragment fragment, Bundle bundle, String title) {
        fragment.setArguments(bundle);
        addFragment(fragment, title);
    }

    /** The fragment that the pager has put on page position, or null while it has not. */
    public Fragment getFragment(int position) {
        return shown.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After recreation the fragment manager can return a restored fragment instead of the
        // instance in the list, so the returned fragment is the one recorded.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        shown.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry on destroy keeps getFragment from returning a page the pager has let
        // go.
        shown.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /** A tab's own view: its page's title in a rounded box (R.layout.raw_custom_tab). */
    public View getTabView(int position, Context context) {
        // With a null parent, the root layout parameters from raw_custom_tab are not applied.
        View view = LayoutInflater.from(context).inflate(com.norvirex.norvirex.R.layout.raw_custom_tab, null);
        ((TextView) view.findViewById(com.norvirex.norvirex.R.id.tvTabText)).setText(titles.get(position));
        return view;
    }
}
