/*
 * Base for full-screen overlay fragments that show a ring of CircleViews in a CircleLayout,
 * optionally opened by a bubble that flies from another view's screen bounds into the circle's
 * center. The caller records those bounds with captureStartBounds before the fragment is added,
 * and onCreateView reads them back and calls the onBubbleReady hook. Once bubbleView and the
 * circle layout are set, onViewCreated runs the entry animation, and its end builds the circle
 * with initCircle or, when startImmediately is set, only hides the bubble. Circle events reach the
 * overridable hooks only while the fragment is added, and goBack or a center tap plays a shrink
 * animation before the fragment is popped.
 */
package ui.custom.view.bubble;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.fragment.base.OfflineFragment;
import com.solsalix.unify.image.BitmapCache;
import com.solsalix.unify.util.BitmapUtils;

import java.util.ArrayList;

import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

public abstract class BaseBubbleFragment extends OfflineFragment
{

    protected View rootView;
    /**
     * Created in onCreateView, so it is bound to the thread that built the view.
     */
    public Handler handler;
    protected PhotoManager photoManager;
    protected boolean startImmediately;
    String tag;
    /**
     * The four start bounds stay -1 until onCreateView finds arguments; they are screen
     * coordinates from captureStartBounds.
     */
    private int startX;
    private int startY;
    private int startWidth;
    private int startHeight;
    private CircleLayout circleLayout;
    protected double offsetX;
    protected double offsetY;
    public View bubbleView;
    protected ArrayList<CircleView> circleViews;
    /**
     * Set once the circle layout reports its layout finished, and never reset in this class.
     */
    protected boolean animationFinished;
    /**
     * Non-null once the exit shrink has started; goBack and onCenterClick check it so the shrink
     * starts only once.
     */
    private Animation exitAnimation;

    public BaseBubbleFragment()
    {
        tag = "FragmentBaseBubble";
        startX = -1;
        startY = -1;
        startWidth = -1;
        startHeight = -1;
        offsetX = 0.0D;
        offsetY = 0.0D;
        circleViews = new ArrayList<>();
        animationFinished = false;
    }

    /**
     * No bottom bar, and the three click hooks below are final no-ops, so subclasses cannot react
     * to them.
     */
    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig()
    {
        return null;
    }

    @Override
    protected final void onOkClick()
    {
    }

    @Override
    protected final void onBottomLeftClick()
    {
    }

    @Override
    protected final void onBottomRightClick()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public final boolean onTouch(View view, MotionEvent event)
            {
                // Keep touches from reaching the views underneath
                return true;
            }
        });
        // Translucent black dims whatever lies under the overlay.
        rootView.setBackgroundColor(Color.parseColor("#77000000"));
        handler = new Handler();
        if (getArguments() != null)
        {
            // Keys match those written by captureStartBounds.
            startX = getArguments().getInt("START_X");
            startY = getArguments().getInt("START_Y");
            startWidth = getArguments().getInt("START_W");
            startHeight = getArguments().getInt("START_H");
        }
        // A failure in onBubbleReady skips the photo manager lookup; photoManager then stays null,
        // and loadItemImage falls back to decoding from resources.
        try
        {
            onBubbleReady(rootView);
            photoManager = (PhotoManager)getBaseActivity().getObject("id_photo_manger");
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return rootView;
    }

    public final void captureStartBounds(View view)
    {
        // The view must already be laid out, or its width and height are 0. Call this before the
        // fragment is added, because setArguments is refused on an active fragment.
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        Bundle bundle = new Bundle();
        bundle.putInt("START_X", x);
        bundle.putInt("START_Y", y);
        bundle.putInt("START_W", view.getWidth());
        bundle.putInt("START_H", view.getHeight());
        setArguments(bundle);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Only the list is cleared; the views themselves stay in the circle layout.
        circleViews.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // With no bubble the entry animation is skipped; attachCircleLayout has already built the
        // circle in that case, unless startImmediately was set.
        if (circleLayout == null || bubbleView == null)
        {
            return;
        } else
        {
            // Animate the bubble from its start bounds into the circle's center
            circleLayout.post(new Runnable() {

                @Override
                public final void run()
                {
                    try
                    {
                        // Keeps the bubble's bottom on screen: root height 1000, startY 900 and
                        // startHeight 200 move startY to 800.
                        if (startY + startHeight > rootView.getHeight())
                        {
                            startY = rootView.getHeight() - startHeight;
                        }
                        int centerPoint[] = circleLayout.getCircleCenterPoint();
                        Bitmap bitmap = circleLayout.getCircleCenterBitmap();
                        bubbleView.setVisibility(View.VISIBLE);
                        // Layout params are matched to the parent's type; with any other parent
                        // the bubble keeps its current position and size. The screen coordinates
                        // become margins, so they line up only when the parent starts at the
                        // screen's top-left.
                        if (bubbleView.getParent() instanceof RelativeLayout)
                        {
                            android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(startWidth, startHeight);
                            layoutParams.leftMargin = startX;
                            layoutParams.topMargin = startY;
                            bubbleView.setLayoutParams(layoutParams);
                        } else
                        if (bubbleView.getParent() instanceof FrameLayout)
                        {
                            android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(startWidth, startHeight);
                            layoutParams.leftMargin = startX;
                            layoutParams.topMargin = startY;
                            bubbleView.setLayoutParams(layoutParams);
                        } else
                        if (bubbleView.getParent() instanceof LinearLayout)
                        {
                            android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(startWidth, startHeight);
                            layoutParams.leftMargin = startX;
                            layoutParams.topMargin = startY;
                            bubbleView.setLayoutParams(layoutParams);
                        }
                        // The circle's center image becomes the bubble's face while it flies.
                        bubbleView.setBackground(new BitmapDrawable(getResources(), bitmap));
                        // centerPoint[2] is taken as a radius. Example: center {540, 960, 150} and
                        // bounds x 100, y 400, w 100, h 100 give scale 300 / 100 = 3.0, shiftX 540
                        // - 100 - 50 = 390 and shiftY 960 - 400 - 50 = 510, so the bubble's center
                        // lands on the circle's center at the circle's diameter.
                        float scale = centerPoint[2] * 2.0F / startWidth;
                        int shiftX = centerPoint[0] - startX - startWidth / 2;
                        int shiftY = centerPoint[1] - startY - startHeight / 2;
                        AnimationSet animationSet = new AnimationSet(true);
                        // fillAfter holds the bubble at its end position until hideBubble removes
                        // it.
                        animationSet.setFillAfter(true);
                        animationSet.setDuration(300L);
                        // The pivots are RELATIVE_TO_SELF, so the bubble grows about its own center
                        // while the translation moves it.
                        animationSet.addAnimation(new ScaleAnimation(1.0F, scale, 1.0F, scale, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F));
                        animationSet.addAnimation(new TranslateAnimation(0.0F, shiftX, 0.0F, shiftY));
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 1.0F);
                        alphaAnimation.setDuration(300L);
                        animationSet.addAnimation(alphaAnimation);
                        animationSet.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public final void onAnimationStart(Animation animation)
                            {
                            }

                            @Override
                            public final void onAnimationEnd(Animation animation)
                            {
                                // The circle becomes visible only once the bubble has arrived.
                                circleLayout.setVisibility(View.VISIBLE);
                                if (!startImmediately)
                                {
                                    initCircle();
                                } else
                                {
                                    hideBubble();
                                }
                            }

                            @Override
                            public final void onAnimationRepeat(Animation animation)
                            {
                            }
                        });
                        bubbleView.startAnimation(animationSet);
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
            });
            return;
        }
    }

    @Override
    public void goBack()
    {
        // The first call starts the shrink, whose end pops the fragment through finishDismiss; a
        // second call during the shrink stops it and pops at once.
        if (exitAnimation == null)
        {
            startHideAnimation();
            return;
        } else
        {
            // cancel would also call onAnimationEnd, and so finishDismiss, before this goBack
            exitAnimation.setAnimationListener(null);
            exitAnimation.cancel();
            exitAnimation = null;
            super.goBack();
            return;
        }
    }

    /**
     * Reaches the base goBack directly, skipping this class's override, so the exit animation is
     * not started again.
     */
    protected final void finishDismiss()
    {
        super.goBack();
    }

    @Override
    public final void openFragment(Fragment fragment, String tag)
    {
        // Every fragment opened from here uses the slide-right enter, exit and back animations.
        openFragment(fragment, tag, R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
    }

    @Override
    public final void showFragment(Fragment fragment, String tag)
    {
        // Delegates to the activity only when fragmentHost is null; with a host set, this call
        // shows nothing.
        if (fragmentHost == null)
        {
            ((BaseActivity)getActivity()).showFragment(fragment, tag, R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
        }
    }

    private void startHideAnimation()
    {
        if (circleLayout != null)
        {
            Animation.AnimationListener listener = new Animation.AnimationListener() {

                @Override
                public final void onAnimationStart(Animation animation)
                {
                }

                @Override
                public final void onAnimationEnd(Animation animation)
                {
                    finishDismiss();
                }

                @Override
                public final void onAnimationRepeat(Animation animation)
                {
                }
            };
            // Disabling the layout during the shrink keeps it from handling further input.
            circleLayout.setEnabled(false);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setFillAfter(true);
            animationSet.setDuration(350L);
            animationSet.setInterpolator(new AccelerateInterpolator());
            // Shrinks to nothing about a point at half the width and 30 percent of the height,
            // speeding up as it goes.
            animationSet.addAnimation(new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.3F));
            animationSet.setAnimationListener(listener);
            // Stored before starting so that goBack and onCenterClick already see an exit in
            // progress.
            exitAnimation = animationSet;
            circleLayout.startAnimation(exitAnimation);
        }
    }

    /**
     * Called from onCreateView after the root view exists; anything it throws is only logged.
     */
    protected void onBubbleReady(View view)
    {
    }

    public final void attachCircleLayout(CircleLayout layout)
    {
        attachCircleLayout(layout, false);
    }

    /**
     * When startImmediately is true, this class never calls initCircle itself. With a bubble present, the
     * circle is only hidden, and the entry animation decides what follows.
     */
    public final void attachCircleLayout(CircleLayout layout, boolean startImmediately)
    {
        if (layout != null)
        {
            // A null layout is ignored and leaves every field unchanged.
            this.startImmediately = startImmediately;
            circleLayout = layout;
            if (bubbleView == null)
            {
                if (!startImmediately)
                {
                    initCircle();
                }
            } else
            {
                // INVISIBLE keeps the circle's layout space, so its center point can be
                // measured for the bubble target.
                circleLayout.setVisibility(View.INVISIBLE);
                return;
            }
        }
    }

    protected void initCircle()
    {
        // Each call adds ten new CircleViews to both the layout and the list, so calling it twice
        // gives twenty.
        for (int i = 0; i < 10; i++)
        {
            CircleView circleView = new CircleView(getActivity());
            circleLayout.addView(circleView);
            circleViews.add(circleView);
        }

        circleLayout.setCircleLayoutListener(new CircleLayout.CircleLayoutListener() {

            @Override
            public final void onLayoutStart()
            {
                // Every forwarded event checks isAdded, so events arriving after the fragment is
                // removed are dropped.
                if (isAdded())
                {
                    // Layout starting also hides the bubble if it is still on screen.
                    hideBubble();
                }
            }

            @Override
            public final void onLayoutFinish()
            {
                if (isAdded())
                {
                    markAnimationFinished();
                }
            }
        }
);
        circleLayout.setOnItemClickListener(new CircleLayout.OnItemClickListener() {

            @Override
            public final void onItemClick(View view)
            {
                try
                {
                    if (isAdded())
                    {
                        // The cast expects every clicked child to be a CircleView; a failure is
                        // only logged.
                        BaseBubbleFragment.this.onItemClick((CircleView)view);
                    }
                    return;
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }
);
        circleLayout.setOnItemEventClickListeer(new CircleLayout.OnItemEventClickListener() {

            @Override
            public final boolean onItemEventClick(View view)
            {
                try
                {
                    if (!isAdded())
                    {
                        // A detached fragment reports the long click as not handled.
                        return false;
                    }
                    return onItemLongClick((CircleView)view);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                return false;
            }
        }
);
        circleLayout.setOnItemSelectedListener(new CircleLayout.OnItemSelectedListener() {

            @Override
            public final void onItemSelected(View view, String name)
            {
                try
                {
                    if (isAdded())
                    {
                        BaseBubbleFragment.this.onItemSelected((CircleView)view, name);
                    }
                    return;
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }
);
        circleLayout.setOnCenterClickListener(new CircleLayout.OnCenterClickListener() {

            @Override
            public final void onCenterClick()
            {
                if (isAdded())
                {
                    BaseBubbleFragment.this.onCenterClick();
                }
            }
        }
);
        circleLayout.setOnItemIndexChangeListener(new CircleLayout.OnItemIndexChangeListener() {

            @Override
            public final void onItemIndexChanged(CircleView circleView, String name, int oldIndex, int newIndex)
            {
                try
                {
                    if (isAdded())
                    {
                        BaseBubbleFragment.this.onItemIndexChanged(circleView, name, oldIndex, newIndex);
                    }
                    return;
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }
);
        // Runs last, so all the listeners above are in place to receive the layout's start and
        // finish callbacks.
        circleLayout.layoutChildrenInCircle();
    }

    /**
     * Callers show a progress dialog while loading and call this once the data is in.
     */
    protected void refreshCircle()
    {
        // Dismisses the progress shown by the caller only after the items are refreshed.
        circleLayout.refreshItems();
        dismissProgress();
    }

    protected void hideBubble()
    {
        // isShown is false if any ancestor is hidden too, and then the bubble is left as is.
        if (bubbleView != null && bubbleView.isShown())
        {
            // GONE also stops the bubble taking space. Clearing the background drops its
            // bitmap.
            bubbleView.setVisibility(View.GONE);
            bubbleView.setBackground(null);
        }
    }

    protected void markAnimationFinished()
    {
        animationFinished = true;
    }

    /**
     * Repeated taps start only one shrink, because exitAnimation is set as soon as it starts.
     */
    protected synchronized void onCenterClick()
    {
        if (exitAnimation == null)
        {
            startHideAnimation();
        }
    }

    protected void onItemClick(CircleView circleView)
    {
        // The default shows a short toast with the item's position and index.
        String text = (new StringBuilder("On click : ")).append(circleView.getPosition()).append(" , index : ").append(circleView.getIndex()).toString();
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    protected boolean onItemLongClick(CircleView circleView)
    {
        // The default reports the long click as not handled.
        return false;
    }

    protected void onItemSelected(CircleView circleView, String name)
    {
    }

    public void onItemIndexChanged(CircleView circleView, String name, int oldIndex, int newIndex)
    {
    }

    public final void loadItemImage(CircleView circleView, String key, int width, int height, int resId)
    {
        if (circleView != null)
        {
            circleView.getIndex();
        }
        BitmapCache bitmapCache = BitmapCache.getInstance();
        Context activity = getActivity();
        PhotoManager manager = photoManager;
        // Without a photo manager, the image comes from decodeResource with resId, width and height and is made
        // round. A failure there, including a null circleView, is only logged.
        if (manager != null)
        {
            // The image is fetched by key, and the callback receives the cache, the view, the
            // activity, the size and resId.
            manager.fetchFile(key, new com.solsalix.unify.image.PhotoViewCallback(bitmapCache, circleView, activity, resId, width, height));
        } else
        {
            try
            {
                circleView.setImageBitmap(BitmapFileUtils.makeRoundBitmap(BitmapUtils.decodeResource(activity.getResources(), resId, width, height)));
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    public final boolean isAnimationFinished()
    {
        // True once the circle layout has reported its layout finished.
        return animationFinished;
    }

}
