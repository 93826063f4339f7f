/*
 * Switches one fragment container between registered tabs, each made of a fragment class, optional
 * arguments and a tag. addTab only records TabInfo entries. showTab(tag) finds the entry, hides
 * every visible fragment in the FragmentManager, then reuses the fragment found by that tag or
 * instantiates a new one, shows it and records it as current. The tag links each record to its
 * live fragment, which is how getCurrentFragment finds it again.
 */
package com.valranor.android.core.managers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class TabManager {
    private FragmentManager fm;
    @IdRes
    private int containerId;
    private final List<TabInfo> tabs = new ArrayList<>();
    private TabInfo current;
    private Context context;

    public TabManager(@NonNull Context context, @NonNull FragmentManager fm,
                      @IdRes int containerId) {
        this.context = context;
        this.fm = fm;
        this.containerId = containerId;
    }

    /**
     * When no tag is given it defaults to the class name, so two tabs of the same class need
     * distinct tags or getTab only ever returns the first.
     */
    private static class TabInfo {
        public final Class<? extends Fragment> clazz;
        public final Bundle arguments;
        public final String tag;

        public TabInfo(@NonNull Class<? extends Fragment> clazz, @Nullable Bundle arguments,
                       @Nullable String tag) {
            this.clazz = clazz;
            this.arguments = arguments;
            if (tag == null) {
                tag = clazz.getName();
            }
            this.tag = tag;
        }
    }

    public void addTab(@NonNull Class<? extends Fragment> clazz, @Nullable Bundle args,
                       @Nullable String tag) {
        TabInfo tabInfo = new TabInfo(clazz, args, tag);
        addTab(tabInfo);
    }

    public void addTab(@NonNull Class<? extends Fragment> clazz, Bundle args) {
        addTab(clazz, args, null);
    }

    public void addTab(@NonNull Class<? extends Fragment> clazz) {
        addTab(clazz, null, null);
    }

    public void addTab(@NonNull Class<? extends Fragment> clazz, @Nullable String tag) {
        addTab(clazz, null, tag);
    }

    /**
     * TabInfo defines no equals, so contains compares references; every public addTab builds a new
     * TabInfo, and a repeated tag is therefore still appended.
     */
    private void addTab(TabInfo tabInfo) {
        if (!tabs.contains(tabInfo)) {
            tabs.add(tabInfo);
        }
    }

    public void showTab(String tag) {
        showTab(getTab(tag));
    }

    /**
     * A null tab (unknown tag) or the tab already current leaves the screen unchanged and commits
     * nothing.
     */
    private void showTab(TabInfo tab) {
        if (tab == null) {
            return;
        }

        if (current == tab) {
            return;
        }

        // Hides every visible fragment the manager holds, not only tab fragments. If the target
        // was visible, the show later in this same transaction makes it visible again.
        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> fragments = fm.getFragments();
        for (int i = 0; fragments != null && i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && !fragment.isHidden()) {
                ft.hide(fragment);
            }
        }
        Fragment fragment = createFragment(tab);
        if (fragment != null) {
            // A detached fragment is re-attached, one not yet added goes into the container under
            // the tab's tag so getFragment can find it later, and one already added only needs
            // show.
            if (fragment.isDetached()) {
                ft.attach(fragment);
            } else if (!fragment.isAdded()) {
                ft.add(containerId, fragment, tab.tag);
            }
            ft.show(fragment);
            current = tab;
        }
        // commitAllowingStateLoss avoids the IllegalStateException thrown after state is saved.
        // executePendingTransactions then applies the change now, so getCurrentFragment finds the
        // fragment immediately.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    private TabInfo getTab(String tag) {
        if (tag == null) {
            return null;
        }

        for (TabInfo tab : tabs) {
            if (tag.equals(tab.tag)) {
                return tab;
            }
        }

        return null;
    }

    private Fragment getFragment(TabInfo tab) {
        if (tab != null) {
            return fm.findFragmentByTag(tab.tag);
        }

        return null;
    }

    /**
     * Reuses the fragment already registered under the tab's tag; otherwise Fragment.instantiate
     * builds one from the class name through its public no-argument constructor and attaches the
     * stored arguments.
     */
    private Fragment createFragment(@NonNull TabInfo tab) {
        Fragment ret = getFragment(tab);
        if (ret == null) {
            ret = Fragment.instantiate(context, tab.clazz.getName(), tab.arguments);
        }

        return ret;
    }

    public Fragment getCurrentFragment() {
        return getFragment(current);
    }

    public String getCurrentTag() {
        if (current != null) {
            return current.tag;
        }

        return null;
    }
}
