package com.solsalix.unify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Fragment;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.omna.R;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.view.AccountScreenHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the signed-in main screen to deeper screens, through the side menu and the pages as the user taps them. */
@RunWith(RobolectricTestRunner.class)
public class StartNavigationTest {
	AccountScreenHost host;

	@Before
	public void setUp() throws Exception {
		host = new AccountScreenHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	Fragment shown(String tag) throws Exception {
		AccountScreenHost.waitFor(() -> host.activity.getFragmentManager().findFragmentByTag(tag) != null);
		AccountScreenHost.idle();
		return host.activity.getFragmentManager().findFragmentByTag(tag);
	}

	/** Side menu "Add device" starts the setup wizard, which goes on to its model list. */
	@Test
	public void addDeviceOpensSetupWizard() throws Exception {
		host.menu(R.id.layoutAddDevice, "QrcodeReminding");
		assertNotNull(shown("SelectModel"));
		assertEquals(Boolean.FALSE, MpnrspManager.getInstance().get("id_setup_from_device_page"));
	}

	/** Side menu "Settings" shows the settings page, whose devices row opens the device wheel. */
	@Test
	public void settingsPageOpensDeviceWheel() throws Exception {
		AccountScreenHost.waitFor(() -> host.activity.findViewById(R.id.loop_pager) != null);
		host.activity.findViewById(R.id.layoutSetting).performClick();
		AccountScreenHost.idle();
		ViewPager loop = (ViewPager) host.activity.findViewById(R.id.loop_pager);
		Fragment page = ((FragmentStatePagerAdapter) loop.getAdapter()).getItem(loop.getCurrentItem());
		page.getView().findViewById(R.id.setting_device_layout).performClick();
		assertNotNull(shown("DeviceFragmentBubble"));
	}

	/** Once the control page has loaded the account's devices, the home page shows a tile for each and the add-device tile, which opens the setup wizard. */
	@Test
	public void homeShortcutsShowDevicesAndAddTileOpensSetup() throws Exception {
		AccountScreenHost.waitFor(() -> host.activity.store.get("DeviceInfoFragment") != null && host.activity.findViewById(R.id.tvShortcut) != null);
		RecyclerView tiles = (RecyclerView) ((ViewGroup) host.activity.findViewById(R.id.main_shortcut_layout)).getChildAt(0);
		AccountScreenHost.waitFor(() -> tiles.getAdapter().getItemCount() == 2);
		tiles.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		tiles.layout(0, 0, 2000, 600);
		assertEquals("Hall camera", ((TextView) tiles.getChildAt(0).findViewById(R.id.tvShortcut)).getText().toString());
		tiles.getChildAt(1).findViewById(R.id.llShortcut).performClick();
		assertNotNull(shown("SelectModel"));
	}
}
