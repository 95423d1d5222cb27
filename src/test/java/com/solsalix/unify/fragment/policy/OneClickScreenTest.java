package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.drarano.omna.R;
import com.solsalix.unify.fragment.policyevent.model.ArmModes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The one-click arm modes wheel (OneClickSettingFragment) and a mode's list (OneClickInfoListFragment). */
@RunWith(RobolectricTestRunner.class)
public class OneClickScreenTest {
	PolicyScreenHost host;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void wheelListsTheArmModesAndOpensOnesList() throws Exception {
		OneClickSettingFragment screen = host.open(new OneClickSettingFragment(), "OneClickFragmentBubble");
		PolicyScreenHost.waitFor("wheel filled", () -> screen.circleLayout.getChildCount() > 0 && screen.oneClickInfo != null);
		PolicyScreenHost.finishAnimations(screen.getView());
		String mode = ArmModes.getModeNames(host.activity).get(1);
		screen.onItemSelected(screen.circleLayout.getChildByIndex(1), "");
		assertEquals(mode, screen.policyNameText.getText().toString());

		screen.onItemClick(screen.circleLayout.getChildByIndex(1));
		PolicyScreenHost.settle();
		OneClickInfoListFragment list = (OneClickInfoListFragment) host.activity.getFragmentManager().findFragmentByTag("OneClickInfoList");
		assertEquals(mode, ((TextView) list.getView().findViewById(R.id.setting_oneclick_name_txtV)).getText().toString());
	}
}
