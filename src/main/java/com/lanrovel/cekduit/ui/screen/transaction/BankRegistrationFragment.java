/*
 * Builds the add-bank screen: a cancel button that pops the back stack, a title line, the chosen
 * bank's name, and either first-time wording or a banner ad. The presenter, bank names, bank index
 * and ad flag must all be set before the view is created. onCreateView reads them and then hands
 * the view to the presenter, which wires the remaining buttons.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanrovel.cekduit.R;
import com.lanrovel.cekduit.domain.interactor.BankRegistrationInteractor;

import java.util.Map;

public class BankRegistrationFragment extends BaseSceneFragment {

    private BankRegistrationInteractor presenter;
    private Map<Integer, String> bankNames;
    private int bankIndex;

    /**
     * HomeFragment fills this with the repository's last loaded account count. Zero selects the
     * first-bank wording; any other value shows the ad.
     */
    private int showAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scene_home_new, container, false);
        final Activity activity = getActivity();

        rootView.findViewById(R.id.bankRegCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (activity != null) {
                    FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                    if (fragmentManager != null) {
                        // Undoes the add transaction that HomeFragment put on the back stack to
                        // show this screen.
                        fragmentManager.popBackStack();
                    }
                }
            }
        });

        // This stays empty when the ad is shown, so in that case the title's format argument adds
        // nothing.
        String subtitle = "";
        if (activity != null) {
            if (showAd == 0) {
                subtitle = activity.getResources().getString(R.string.first) + " ";
            } else {
                LinearLayout adWrapper = (LinearLayout) rootView.findViewById(R.id.bankRegAdWrapper);
                adWrapper.setVisibility(View.VISIBLE);
                AdView mAdView = new AdView(activity);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                // Index 0 puts the banner above any views already in the wrapper.
                adWrapper.addView(mAdView, 0);
            }
        }

        // The subtitle below looks up the bank name by the index taken from the selected bank id;
        // with HomeFragment's map, for example, index 3 gives the third entry.
        CharSequence title = getActivity().getResources().getString(R.string.enter_bank_desc, subtitle);
        ((TextView) rootView.findViewById(R.id.bankRegTitle)).setText(title);
        ((TextView) rootView.findViewById(R.id.bankRegSubtitle)).setText(bankNames.get(bankIndex));

        presenter.bindButtons(rootView);
        return rootView;
    }

    public void setPresenter(BankRegistrationInteractor presenter) {
        this.presenter = presenter;
    }

    public void setBankNames(Map<Integer, String> bankNames) {
        this.bankNames = bankNames;
    }

    public void setBankIndex(int bankIndex) {
        this.bankIndex = bankIndex;
    }

    public void setShowAd(int showAd) {
        this.showAd = showAd;
    }
}
