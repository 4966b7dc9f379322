/*
 * Supplies prebuilt animations for fading, revealing, height collapse and expand, half-turn flips,
 * a rotate-with-scale, sliding, width change and alpha. The build* methods return animators that
 * are not started, so the caller must start them or put them in a set. The other helpers start
 * their animation at once. The build* end listeners write the final property value back to the
 * view.
 */
package com.dalnevia.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

/**
 * Provides utils for vox predefined animations
 */
public class AnimatorUtils {

    /**
     * Milliseconds, used by every overload that takes no duration.
     */
    public static final int ANIM_DURATION = 350;

    public static Animator buildFadeAnimator(final View view) {
        return buildFadeAnimator(view, ANIM_DURATION);
    }

    /**
     * Alpha goes from fully opaque to fully transparent.
     */
    public static Animator buildFadeAnimator(final View view, final int duration) {

        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerStub() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after cancel(), so a cancelled fade still leaves the
                // view fully transparent.
                view.setAlpha(0f);
            }
        });
        return animator;
    }

    public static Animator buildRevealAnimator(final View view) {
        return buildRevealAnimator(view, ANIM_DURATION);
    }

    public static Animator buildRevealAnimator(final View view, final int duration) {

        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerStub() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // As with the fade, a cancelled reveal still ends fully opaque.
                view.setAlpha(1f);
            }
        });
        return animator;
    }

    public static Animator buildCollapseAnimator(final View view, int startHeight, int endHeight) {
        return buildCollapseAnimator(view, startHeight, endHeight, ANIM_DURATION);
    }

    /**
     * Shrinks or grows a view's height. The view must already have layout params, which are
     * changed on every frame. With start 300 and end 0, the height falls from 300 to 0 and slows
     * near the end.
     */
    public static Animator buildCollapseAnimator(final View view, int startHeight, int endHeight, int duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            view.getLayoutParams().height = val;
            // Changing the params field alone does not trigger a new measure, so requestLayout
            // makes the new height show.
            view.requestLayout();


        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        return valueAnimator;
    }

    public static Animator buildExpandAnimator(final View view, int startHeight, int endHeight) {
        return buildExpandAnimator(view, startHeight, endHeight, ANIM_DURATION);
    }

    /**
     * Identical to the collapse builder. Whether the view grows or shrinks depends only on which
     * height is passed first.
     */
    public static Animator buildExpandAnimator(final View view, int startHeight, int endHeight, int duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            view.getLayoutParams().height = val;
            view.requestLayout();


        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        return valueAnimator;
    }

    public static Animator buildFlipAnimator(final View view) {
        return buildFlipAnimator(view, ANIM_DURATION);
    }

    /**
     * Turns the view from 0 to 180 degrees, and the end listener leaves it at exactly 180.
     */
    public static Animator buildFlipAnimator(final View view, final int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0, 180);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerStub() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setRotation(180);
            }
        });
        return animator;
    }

    public static Animator buildInverseFlipAnimator(final View view) {
        return buildInverseFlipAnimator(view, ANIM_DURATION);
    }

    /**
     * Undoes buildFlipAnimator by turning from 180 back to 0.
     */
    public static Animator buildInverseFlipAnimator(final View view, final int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 180, 0);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerStub() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setRotation(0);
            }
        });
        return animator;
    }

    /**
     * Both animate() calls use the view's single property animator, so scaleX and scaleY run
     * together and start on their own. The returned 0 to 360 rotation pivots on the view's center
     * but runs only after the caller starts it on a view. scale and duration are unboxed and must
     * not be null.
     */
    public static RotateAnimation rotate(FrameLayout frameLayout, Float scale, Long duration) {
        frameLayout.animate().scaleY(scale).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(duration);
        frameLayout.animate().scaleX(scale).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(duration);
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }


    public static void slideViewHorizontally(FrameLayout view, Float xCoord, Long duration) {
        // "X" is the view's absolute x position in its parent. With one value, the slide starts
        // from the current position and runs immediately.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view , "X", xCoord);
        anim.setDuration(duration);
        anim.start();
    }

    public static void setViewWidth(View view, float startW, float endW, Long duration) {
        // Widths are truncated to int, so 120.7 becomes 120. Each frame sets the params again,
        // which requests a new layout.
        ValueAnimator widthAnimator = ValueAnimator.ofInt((int)startW, (int)endW).setDuration(duration);

        widthAnimator.addUpdateListener(animation -> {
            int size = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = size;
            view.setLayoutParams(layoutParams);
        });

        AnimatorSet set = new AnimatorSet();

        // The set's interpolator is applied to the width animator it plays.
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(widthAnimator);
        set.start();
    }

    public static void setAlpha(View view, Float fromAlpha, Float toAlpha, Long duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        // Keeps the final alpha on screen after the animation ends. The transformation is drawn on
        // the view, and the view's own alpha property is not changed.
        alphaAnimation.setFillAfter(true);
        // Made visible first, so that a hidden view can fade in.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(alphaAnimation);
    }


    /**
     * Empty implementations of all four callbacks, so the builders above only override
     * onAnimationEnd.
     */
    abstract static class AnimatorListenerStub implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    }
}
