package com.drarano.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarano.framework.resources.ResourceIds;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A FragmentBaseEx screen as BaseActivity shows it: fragment_base_ex with the screen's layout in
 * baseContent, its title bar and bottom bar, all looked up through ResourceIds.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentBaseExInflateTest
{
    public static class Screen extends FragmentBaseEx
    {
        ActionBarConfig bar;
        BottomBarConfig bottom;
        String clicked = "";

        @Override
        protected int getLayoutId() { return ResourceIds.LayoutIds.listview_header; }
        @Override
        protected ActionBarConfig getActionBarConfig() { return bar; }
        @Override
        protected BottomBarConfig getBottomBarConfig() { return bottom; }
        @Override
        protected void onOkClick() { clicked += "ok"; }
        @Override
        protected void onBottomLeftClick() { clicked += "left"; }
        @Override
        protected void onBottomRightClick() { clicked += "right"; }
        @Override
        protected void onLeftClick() { clicked += "barLeft"; }
        @Override
        protected void onRightClick() { clicked += "barRight"; }
    }

    public static class Host extends BaseActivity
    {
        static Screen next;

        @Override
        protected Fragment createRootFragment() { return next; }
        @Override
        protected Object createStore() { return null; }
        @Override
        public void registerResultListener(ActivityResultListener listener) { }
        @Override
        public void unregisterResultListener(ActivityResultListener listener) { }
        @Override
        public void dispatchResult(Object resultObj) { }
        @Override
        public void putValue(String key, Object value) { }
        @Override
        public CustomDialog createPage(String t, String m, String b, CustomDialog.ClickListener c) { return null; }
        @Override
        public CustomDialog createPageWithOptions(String t, String m, String b, String o, CustomDialog.ClickListener c) { return null; }
        @Override
        public CustomDialog createPageWithExtra(String t, String m, String b, String e, CustomDialog.ClickListener c) { return null; }
        @Override
        public CustomDialog createPageFromView(View v, String t, String b, String r, CustomDialog.ClickListener c, boolean l) { return null; }
        @Override
        public DialogCallback createControl(String text, int viewCode, DialogActions.Action action) { return null; }
        @Override
        public DialogCallback createControlByName(String className, String text, DialogActions.Action action) { return null; }
    }

    private static View show(Screen screen)
    {
        Host.next = screen;
        Robolectric.buildActivity(Host.class).setup();
        return screen.getView();
    }

    @Test
    public void screenInflatesWithTitleContentAndOkBar()
    {
        Screen screen = new Screen();
        screen.bar = screen.new ActionBarConfig();
        screen.bar.title = "Devices";
        screen.bar.rightText = "Edit";
        screen.bottom = screen.new BottomBarConfig();
        screen.bottom.type = FragmentBaseEx.BottomBarType.OK_ONLY;
        screen.bottom.okText = "Save";
        View root = show(screen);

        View content = root.findViewById(ResourceIds.ViewIds.baseContent);
        assertSame(content, screen.contentView.getParent());
        assertSame(root, screen.rootView);
        TextView title = (TextView)root.findViewById(ResourceIds.ViewIds.barTitle);
        assertEquals("Devices", title.getText().toString());
        Button ok = (Button)root.findViewById(ResourceIds.ViewIds.btnOK);
        assertEquals("Save", ok.getText().toString());
        assertTrue(ok.isShown());
        assertEquals(View.GONE, root.findViewById(ResourceIds.ViewIds.bottomLayout_BtnLR).getVisibility());

        ok.performClick();
        root.findViewById(ResourceIds.ViewIds.barRightButton).performClick();
        assertEquals("okbarRight", screen.clicked);
    }

    @Test
    public void noConfigsHideTitleAndEveryBottomButton()
    {
        Screen screen = new Screen();
        View root = show(screen);

        assertEquals(View.GONE, root.findViewById(ResourceIds.ViewIds.titleLayout).getVisibility());
        assertTrue(!root.findViewById(ResourceIds.ViewIds.btnOK).isShown());
        assertTrue(!root.findViewById(ResourceIds.ViewIds.btnLeft).isShown());
        assertTrue(!root.findViewById(ResourceIds.ViewIds.btnRight).isShown());
    }

    @Test
    public void leftRightBarDispatchesEachButton()
    {
        Screen screen = new Screen();
        screen.bottom = screen.new BottomBarConfig();
        screen.bottom.type = FragmentBaseEx.BottomBarType.LEFT_RIGHT;
        View root = show(screen);

        Button left = (Button)root.findViewById(ResourceIds.ViewIds.btnLeft);
        Button right = (Button)root.findViewById(ResourceIds.ViewIds.btnRight);
        assertEquals("Cancel", left.getText().toString());
        assertEquals("Apply", right.getText().toString());
        assertTrue(!root.findViewById(ResourceIds.ViewIds.btnOK).isShown());
        right.performClick();
        left.performClick();
        assertEquals("rightleft", screen.clicked);
    }
}
