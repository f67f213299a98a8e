package com.lanrovel.cekduit.util.support;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows fragments in a container of the activity's support fragment manager.
 */
public class FragmentNavigator {

    /**
     * Puts the fragment in the container, in place of what it held. The activity must be a
     * FragmentActivity.
     */
    public static void showFragment(Activity activity, int containerId, Fragment fragment) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }
}
