/*
 * Feeds a pager two fixed pages, created once in the constructor: the chat fragment at position 0
 * and the asked-questions fragment at position 1. ViewPager calls setPrimaryItem whenever the
 * shown page settles, and the adapter records that fragment so callers can reach it through
 * getCurrentFragment.
 */
package com.pelbeza.onesutherland.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.fragment.AskedQuestionsFragment;
import com.pelbeza.onesutherland.fragment.ChatFragment;

import java.util.ArrayList;

public class QuestionViewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private Fragment currentFragment;

    public QuestionViewPagerAdapter(FragmentManager fm) {
        super(fm);
        try {
            fragments.clear();
            fragments.add(ChatFragment.newInstance());
            fragments.add(AskedQuestionsFragment.newInstance());
        } catch (Exception e) {
            // If creating either fragment throws, the error is only logged, and getCount then
            // reports however many fragments were added.
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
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
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // currentFragment stays null until ViewPager first calls this method.
        if (getCurrentFragment() != object) {
            currentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
