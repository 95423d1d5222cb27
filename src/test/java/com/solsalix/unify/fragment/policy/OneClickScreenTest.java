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
		host.acct.policy.getJSONArray("scenes").put(new org.json.JSONObject().put("scene_id", "p1").put("name", "Door alarm")
				.put("conditions", new org.json.JSONArray()).put("rules", new org.json.JSONArray()));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	OneClickInfoListFragment modeList(int mode) throws Exception {
		OneClickSettingFragment screen = PolicyScreenHost.tapSettingsRow(host.start(), R.id.setting_oneclick_layout, "OneClickFragmentBubble");
		PolicyScreenHost.waitFor("wheel filled", () -> screen.circleLayout.getChildCount() > 0 && screen.oneClickInfo != null);
		PolicyScreenHost.finishAnimations(screen.getView());
		screen.onItemSelected(screen.circleLayout.getChildByIndex(mode), "");
		assertEquals(ArmModes.getModeNames(host.activity).get(mode), screen.policyNameText.getText().toString());
		screen.onItemClick(screen.circleLayout.getChildByIndex(mode));
		PolicyScreenHost.settle();
		return (OneClickInfoListFragment) host.activity.getFragmentManager().findFragmentByTag("OneClickInfoList");
	}

	@Test
	public void wheelListsTheArmModesAndOpensOnesList() throws Exception {
		OneClickInfoListFragment list = modeList(1);
		assertEquals(ArmModes.getModeNames(host.activity).get(1), ((TextView) list.getView().findViewById(R.id.setting_oneclick_name_txtV)).getText().toString());
	}

	@Test
	public void aModesPoliciesAreChosenAndKept() throws Exception {
		OneClickInfoListFragment list = modeList(2);
		list.addEditButton.performClick();
		PolicyScreenHost.settle();
		OneClickAddFragment edit = (OneClickAddFragment) host.activity.getFragmentManager().findFragmentByTag("OneClickAddList");
		assertEquals("Door alarm", edit.policyItems.get(0).title);
		edit.policyAdapter.selectedPosition = 0;
		edit.policyClickListener.onClick(null);
		edit.okButton.performClick();
		PolicyScreenHost.settle();
		assertEquals("p1", com.solsalix.unify.util.OneClickCache.load(ArmModes.getModeNames(host.activity).get(2)).policies.get(0).label);
		assertEquals(1, list.policyItems.size());
	}
}
