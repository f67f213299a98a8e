package com.lanrovel.cekduit.util.support;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows fragments in a container of the activity's support fragment manager.
 */
public class FragmentNavigator {

    /**
     * Puts the fragment in the container, in place of what it held. A fragment shown already is
     * detached and attached again, so that its view is built anew. The activity must be a
     * FragmentActivity. Callers may run after the activity has saved its state (a delay or a
     * collection ending while the app is in the background), so the commit allows state loss.
     */
    public static void showFragment(Activity activity, int containerId, Fragment fragment) {
        FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        if (fragment.isAdded()) {
            transaction.detach(fragment).attach(fragment);
        } else {
            transaction.replace(containerId, fragment);
        }
        transaction.commitAllowingStateLoss();
    }
}
