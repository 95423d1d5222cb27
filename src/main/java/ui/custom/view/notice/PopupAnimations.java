/*
 * Builds the entry and exit animator sets for a notice's view by mode, each lasting 500 ms, for
 * the caller to store in the notice's animation fields. Slide distances use the view's measured
 * size at the time of the call, so the view should be measured first. Before measuring, that size
 * is 0 and the slide shrinks to nothing, leaving only the fade.
 */
package ui.custom.view.notice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

public final class PopupAnimations {
    // Modes 1 and 3 slide in from the top, 2 scales up, 4 slides in from the right, any other fades in
    public static AnimatorSet createShowAnimation(final Notice notice, final int mode) {
        AnimatorSet animatorSet;
        switch (mode) {
            case 1:
                animatorSet = new AnimatorSet();
                // Starts one view height above its place and fades in; a measured height of 120
                // gives translationY from -120 to 0.
                animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(notice.view, "translationY", new float[]{(float) (-notice.view.getMeasuredHeight()), 0.0f}), ObjectAnimator.ofFloat(notice.view, "alpha", new float[]{0.0f, 1.0f})});
                animatorSet.setDuration(500);
                break;
            case 2:
                animatorSet = new AnimatorSet();
                // Scales both axes from 0 around the view's pivot, which is its center by default;
                // alpha is not animated.
                animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(notice.view, "scaleX", new float[]{0.0f, 1.0f}), ObjectAnimator.ofFloat(notice.view, "scaleY", new float[]{0.0f, 1.0f})});
                animatorSet.setDuration(500);
                break;
            case 3:
                animatorSet = new AnimatorSet();
                // Identical to mode 1.
                animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(notice.view, "translationY", new float[]{(float) (-notice.view.getMeasuredHeight()), 0.0f}), ObjectAnimator.ofFloat(notice.view, "alpha", new float[]{0.0f, 1.0f})});
                animatorSet.setDuration(500);
                break;
            case 4:
                animatorSet = new AnimatorSet();
                // Starts one view width to the right while fading in; a 300-pixel-wide view moves
                // translationX from 300 to 0.
                animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(notice.view, "translationX", new float[]{(float) notice.view.getMeasuredWidth(), 0.0f}), ObjectAnimator.ofFloat(notice.view, "alpha", new float[]{0.0f, 1.0f})});
                animatorSet.setDuration(500);
                break;
            default:
                animatorSet = new AnimatorSet();
                // Fade only, with no movement.
                animatorSet.play(ObjectAnimator.ofFloat(notice.view, "alpha", new float[]{0.0f, 1.0f}));
                animatorSet.setDuration(500);
                break;
        }
        return animatorSet;
    }

    // Reverse of createShowAnimation for the same mode
    public static AnimatorSet createHideAnimation(final Notice notice, final int mode) {
        AnimatorSet animatorSet;
        switch (mode) {
            case 1:
                animatorSet = new AnimatorSet();
                // The view keeps these end values after the animation. Every show animation sets
                // explicit start and end values, so a later show still begins from the intended
                // state.
                animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(notice.view, "translationY", new float[]{0.0f, (float) (-notice.view.getMeasuredHeight())}), ObjectAnimator.ofFloat(notice.view, "alpha", new float[]{1.0f, 0.0f})});
                animatorSet.setDuration(500);
                break;
            case 2:
                animatorSet = new AnimatorSet();
                // Collapses to zero scale; alpha stays unchanged, as in the matching show
                // animation.
                animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(notice.view, "scaleX", new float[]{1.0f, 0.0f}), ObjectAnimator.ofFloat(notice.view, "scaleY", new float[]{1.0f, 0.0f})});
                animatorSet.setDuration(500);
                break;
            case 3:
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(notice.view, "translationY", new float[]{0.0f, (float) (-notice.view.getMeasuredHeight())}), ObjectAnimator.ofFloat(notice.view, "alpha", new float[]{1.0f, 0.0f})});
                animatorSet.setDuration(500);
                break;
            case 4:
                animatorSet = new AnimatorSet();
                // Slides out to the right by the measured width while fading out.
                animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(notice.view, "translationX", new float[]{0.0f, (float) notice.view.getMeasuredWidth()}), ObjectAnimator.ofFloat(notice.view, "alpha", new float[]{1.0f, 0.0f})});
                animatorSet.setDuration(500);
                break;
            default:
                animatorSet = new AnimatorSet();
                // Fade only, leaving position and scale unchanged.
                animatorSet.play(ObjectAnimator.ofFloat(notice.view, "alpha", new float[]{1.0f, 0.0f}));
                animatorSet.setDuration(500);
                break;
        }
        return animatorSet;
    }
}
