/*
 * Tracks every live SDK activity in a static list so finishAll can close them all together, and
 * ties each activity's life to its fragment back stack. onCreate registers the instance and the
 * back-stack listener before handing control to the subclass. onDestroy unregisters it.
 */
package com.ixriza.sdk.core.widget.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;

import com.ixriza.sdk.user.ui.BaseUCFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's screen host: subclasses fill it in onCreateActivity. The back key goes to the top
 * BaseUCFragment, and the activity closes when its last fragment has gone.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Entries leave only in onDestroy, so an activity stays listed while it is finishing.
     */
    private static final List<BaseActivity> OPEN = new ArrayList<>();

    /** Closes every SDK screen that is open. */
    public static void finishAll() {
        // Loops over a copy so that changes to OPEN during the loop cannot disturb the iteration.
        for (BaseActivity activity : new ArrayList<>(OPEN)) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OPEN.add(this);
        // Runs after each back-stack change. When the count reaches zero there is nothing left to
        // show, and the isFinishing check keeps finish from being called again.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0 && !isFinishing()) {
                finish();
            }
        });
        // Runs after registration and the listener are in place, so fragments that the subclass
        // adds here are already watched.
        onCreateActivity(savedInstanceState);
    }

    protected abstract void onCreateActivity(Bundle savedInstanceState);

    @Override
    protected void onDestroy() {
        OPEN.remove(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Searches from the end of the fragment list, so the most recently added visible
        // BaseUCFragment takes the key. Once it does, the default back action is skipped entirely.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseUCFragment && fragment.isVisible()) {
                ((BaseUCFragment) fragment).handleBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }
}
