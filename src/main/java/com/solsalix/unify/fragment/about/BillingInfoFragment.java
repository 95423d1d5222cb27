/*
 * Billing screen that supplies the fragment_billing_info layout and no bottom bar; each navigation
 * and button hook is empty, so the base fragment shows the layout with no added behaviour.
 */
package com.solsalix.unify.fragment.about;

import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;

public final class BillingInfoFragment extends ViewReadyFragment {
   private String tag13 = "BillingInfoFragment";

    @Override
   protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
      return null;
   }

   @Override
   protected final int getLayoutId() {
      return R.layout.fragment_billing_info;
   }

    @Override
   protected final void onLeftClick() {
   }

    @Override
   protected final void onRightClick() {
   }

    @Override
   protected final void onOkClick() {
   }

    @Override
   protected final void onBottomLeftClick() {
   }

    @Override
   protected final void onBottomRightClick() {
   }

}
