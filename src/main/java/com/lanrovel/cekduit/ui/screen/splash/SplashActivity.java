package com.lanrovel.cekduit.ui.screen.splash;

import android.os.Bundle;

import com.lanrovel.cekduit.R;
import com.lanrovel.cekduit.domain.interactor.SplashPresenter;
import com.lanrovel.cekduit.ui.screen.BaseActivity;

/**
 * The launcher screen. It shows the splash and hands the flow to SplashPresenter.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new SplashPresenter(this, analytics).startSplashDelay();
    }
}
