/*
 * Inflates the first-launch terms layout, hands its root view to the presenter for setup, then
 * returns it. setPresenter must run before the view is created, since onCreateView calls the
 * presenter directly.
 */
package com.lanrovel.cekduit.ui.screen.splash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrovel.cekduit.R;
import com.lanrovel.cekduit.domain.interactor.SplashPresenter;

/**
 * The terms page of the first launch. The presenter sets up its view.
 */
public class SplashTermsFragment extends Fragment {
    /**
     * Set only through setPresenter and null until then.
     */
    private SplashPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scene_splash_terms, container, false);
        presenter.setupTermsScreen(rootView);
        return rootView;
    }

    public void setPresenter(SplashPresenter presenter) {
        this.presenter = presenter;
    }
}
