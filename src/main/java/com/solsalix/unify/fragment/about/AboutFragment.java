package com.solsalix.unify.fragment.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;

import ui.custom.view.curve.CurveView;
import com.solsalix.unify.fragment.PrivacyPolicyFragment;
import com.solsalix.unify.fragment.TermsOfUseFragment;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.util.DeviceUtils;

public final class AboutFragment
        extends ViewReadyFragment {
    final String logTag = "AboutFragment";
    private Context context;
    TextView buildText;
    TextView corpText;
    TextView webText;
    TextView copyText;
    CurveView curveView;
    TextView termsText;
    TextView privacyText;
    /**
     * Created on the first getActionBarConfig call and reused after that; its title and colors are
     * reassigned on every call.
     */
    ActionBarConfig sideMenuItem;
    /**
     * Sent as the "WebKey" argument to the terms fragment when its link is tapped; privacyUrl
     * below plays the same role for the privacy fragment.
     */
    String termsUrl =
            "http://docs.example/legal/webview_terms_of_use.html";
    String privacyUrl="http://docs.example/legal/webview_privacy_policy.html";


    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        // No bottom bar configuration is supplied for this screen.
        return null;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {

        // Inflation is left to the base class, and v is what this method returns on every path:
        // the early return, a caught exception and normal completion.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        try {

            this.buildText = (TextView) rootView.findViewById(R.id.txtBuild);
            this.corpText = (TextView) rootView.findViewById(R.id.txtCorp);
            this.webText = (TextView) rootView.findViewById(R.id.txtWeb);
            this.copyText = (TextView) rootView.findViewById(R.id.txtCopy);
            this.curveView = (CurveView) rootView.findViewById(R
                    .id.curveView);

            this.termsText = (TextView) rootView.findViewById(R.id.txtTermofUse);

            this.privacyText = (TextView) rootView
                    .findViewById(R.id.txtPrivPolicy);




            // The hosting activity is kept as the context for the package lookup and the string
            // reads below.
            this.context = getActivity();
            PackageInfo pkgInfo;
            try {
                // Flags 0 ask only for basic package info, and only versionName is used. If the
                // package is not found, the method returns with the views looked up but no texts
                // or listeners set.
                pkgInfo = this.context.getPackageManager().getPackageInfo(
                        this.context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return v;
            }

            String buildVer = this
                    .context.getString(R.string.build_version);
            // Example: with about_version "Version", versionName "2.1.0" and build_version "105",
            // the text reads "Version 2.1.0 (105)".
            this.buildText.setText(this.context.getString(R.string.about_version)
                    + " " + pkgInfo.versionName + " ("
                    + buildVer + ")");

            this.corpText.setText(getString(R.string.corporation));
            this.webText.setText(getString(R.string.website));
            this.copyText.setText(getString(R.string.copyright));

            // 'Terms of Use' and 'Privacy Policy'
            SpannableString content = new SpannableString(
                    Html.fromHtml("<b>" + getString(R.string.terms_of_use)
                            + "</b>"));
            // The underline spans the whole text, from index 0 to its full length.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            this.termsText.setText(content);
            // A fresh SpannableString is built for the privacy text, so the terms text keeps its
            // own spans.
            content = new SpannableString(
                    Html.fromHtml("  <b>"
                            + getString(R.string.privacy_policy)
                            + "</b>"));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            this.privacyText.setText(content);

            // Each tap builds a new fragment and bundle, so no state carries over between visits.
            termsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("WebKey", termsUrl);
                    TermsOfUseFragment fragment = new TermsOfUseFragment();
                    fragment.setArguments(bundle);
                    AboutFragment.this.switchFragment(fragment, "MainTermsOfUse");
                }
            });

            privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("WebKey", privacyUrl);
                    PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
                    fragment.setArguments(bundle);
                    AboutFragment.this.switchFragment(fragment, "MainPrivacyPolicy");
                }
            });

        } catch (Exception e) {
            // Any failure in the lookups or text setup is only logged, so the inflated view is
            // still shown, possibly only partly filled.
            e.printStackTrace();
        }

        return v;
    }

    @Override
    protected final ActionBarConfig getActionBarConfig() {
        if (this.sideMenuItem == null) {
            this.sideMenuItem = new ActionBarConfig();
        }

        // The title and colors are set again on each call, so they follow the current resources.
        this.sideMenuItem.titleColor = this.getResources().getColor(R.color.white);
        this.sideMenuItem.backgroundColor =
                DeviceUtils.getBackgroundColor(this.getResources());
        this.sideMenuItem.title = this.getString(R.string.sidemenu_about);
        return this.sideMenuItem;
    }

    /**
     * The action bar and bottom button callbacks do nothing on this screen.
     */
    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final void onBottomLeftClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    protected final void onOkClick() {
    }
}
