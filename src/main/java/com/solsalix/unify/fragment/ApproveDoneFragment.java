/*
 * Shows a notice over a blurred background image, with an OK button that returns to the previous
 * screen and an underlined link that opens ForgotPasswordFragment. SignInFragment switches to this
 * screen when sign-in returns code 501. Both clickable views share this fragment as their click
 * listener, and onClick tells them apart by view id. The link picks its web address from the
 * device locale, and it does nothing while the device has no network.
 */
package com.solsalix.unify.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.network.NetworkUtils;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.omna.R;
import com.solsalix.unify.config.AppConstants;

import java.util.Locale;

import ui.custom.view.blur.BlurringView;

public final class ApproveDoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * This is the Logger tag for this screen, and it matches the fragment tag SignInFragment
     * passes when it switches here.
     */
    final String tag = "MainSigninApprove";
    View rootView;
    TextView okButton;
    ImageView bgImageView;
    BlurringView blurringView;
    TextView hereLink;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_approve_done;
    }

    @Override
    protected final void onLeftClick() {

    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final BaseFragment.ActionBarConfig getActionBarConfig(){
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class supplies rootView, and every findViewById below searches it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // A failed lookup is only printed and the half-wired view is still returned, so a missing
        // id leaves the later views without click listeners.
        try {
            bgImageView = (ImageView) rootView.findViewById(R.id.bg_imageview);
            blurringView = (BlurringView) rootView.findViewById(R.id.blurring_view);
            blurringView.setVisibility(View.VISIBLE);
            // The overlay blurs bgImageView, so both views must be looked up from this layout
            // before this call.
            blurringView.setBlurredView(bgImageView);

            okButton = (TextView) rootView.findViewById(R.id.OkTextView);
            okButton.setOnClickListener(this);
            hereLink = (TextView) rootView.findViewById(R.id.HereTextView);
            // OR-ing in the underline flag keeps the paint flags the view already has.
            hereLink.setPaintFlags(hereLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            hereLink.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return rootView;

    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.OkTextView) {

            goBack();

        } else if (v.getId() == R.id.HereTextView) {
            // With no network, a tap on the link shows nothing.
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                try {
                    String openUrl = AppConstants.defaultUrl;

                    final Locale locale = Locale.getDefault();
                    String language = locale.getLanguage().toLowerCase();
                    String country = locale.getCountry().toLowerCase();

                    // Both parts are lowercased first, so a device set to zh-CN gets the regional
                    // address while zh-TW keeps AppConstants.defaultUrl.
                    if (language.equals("zh") && country.equals("cn")) {
                        openUrl = "https://www.vendor-cn.example/request_password";
                    }

                    Bundle urlbundle = new Bundle();
                    // ForgotPasswordFragment receives the chosen address under the "WebKey"
                    // argument.
                    urlbundle.putString("WebKey", openUrl);

                    ForgotPasswordFragment forgotFragment = new ForgotPasswordFragment();
                    forgotFragment.setArguments(urlbundle);
                    switchFragment(forgotFragment, "MainForgetPsw");

                    Logger.info(this.tag, "onForgotPasswordClick", "start intent, uriPath = " + openUrl);
                } catch (Exception e1) {
                    Logger.error(this.tag, "onForgotPasswordClick", "onForgotPasswordClick exception, msg = ");
                    Logger.error(this.tag, "onForgotPasswordClick", e1.getMessage());
                }
            }
        }

    }

}
