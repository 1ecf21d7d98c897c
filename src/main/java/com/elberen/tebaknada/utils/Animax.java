/*
 * Static helpers that start one-shot property animations on a view: fading, scaling bounces,
 * vertical slides and an endless rotation. Each call builds new ObjectAnimators, groups them in
 * AnimatorSets played together or in sequence, and starts them at once; no state is kept between
 * calls. Exit helpers set the view GONE when their set ends, and entry helpers make it VISIBLE
 * before animating. run_out_in chains an exit on one view into run_in on another.
 */
package com.elberen.tebaknada.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Lint's NewApi check is silenced for the whole class, so calls such as setScaleX are not flagged
 * against the app's minimum SDK level.
 */
@SuppressLint("NewApi")
public class Animax {
	public static void fade_big_small(final View view){
		// Visibility is set first because an alpha animation on a GONE view would not be seen.
		view.setVisibility(View.VISIBLE);
		
		ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", new float[] {0.0f, 1.0f});
		
		//SCALE X
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", new float[] {5.0f, 1.0f});
		
		//SCALE Y
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", new float[] {5.0f, 1.0f});

		AnimatorSet master = new AnimatorSet();
		
		AnimatorSet a2 = new AnimatorSet();
		a2.playTogether(anim1, anim2);
		// The nested set a2 keeps the two scale axes together, and master runs it alongside the
		// fade so all three start at once, shrinking from 5x to 1x while fading in.
		master.playTogether(fade, a2);
		// The set's duration is applied to every child animation, including those in the nested
		// set.
		master.setDuration(600);
		master.start();
	}
	/**
	 * One-value ofFloat animates from the view's current scale, so the bounce goes current to 1.2
	 * to 1.0; at 100 ms per step the whole bounce takes about 200 ms.
	 */
	public static void popup_bounce(final View view){
		//SCALE X
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", new float[] {1.2f});
		
		//SCALE Y
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", new float[] {1.2f});
		
		//SCALE X
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "scaleX", new float[] {1.0f});
		
		//SCALE Y
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(view, "scaleY", new float[] {1.0f});
		
		AnimatorSet master = new AnimatorSet();
		AnimatorSet a1 = new AnimatorSet();
		AnimatorSet a2 = new AnimatorSet();
		a2.playTogether(anim3, anim4);
		a1.playTogether(anim1, anim2);
		master.setDuration(100);
		master.playSequentially(a1, a2);
		master.start();
		
	}
	/**
	 * Same grow step as popup_bounce, but it then shrinks to 0.5 and hides the view.
	 */
	public static void popup_bounce_out(final View view){
		//SCALE X
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", new float[] {1.2f});
		
		//SCALE Y
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", new float[] {1.2f});
		
		//SCALE X
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "scaleX", new float[] {0.5f});
		
		//SCALE Y
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(view, "scaleY", new float[] {0.5f});
		
		AnimatorSet master = new AnimatorSet();
		AnimatorSet a1 = new AnimatorSet();
		AnimatorSet a2 = new AnimatorSet();
		a2.playTogether(anim3, anim4);
		a1.playTogether(anim1, anim2);
		master.setDuration(100);
		master.playSequentially(a1, a2);
		master.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation)
            {
            	// Scale is reset to 1.0 after hiding because the bounce helpers animate from the
            	// current scale; a view left at 0.5 would start its next popup_bounce from half
            	// size.
            	view.setVisibility(View.GONE);
            	view.setScaleX(1.0f); 
        		view.setScaleY(1.0f);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
		master.start();
		
	}
	public static void btn_bounce(final View view){
		
		//SCALE X
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "scaleX", new float[] {0.8f});
		
		//SCALE Y
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(view, "scaleY", new float[] {0.8f});
		
		//SCALE X
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", new float[] {1.0f});
		
		//SCALE Y
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", new float[] {1.0f});
		
		AnimatorSet master = new AnimatorSet();
		AnimatorSet a1 = new AnimatorSet();
		AnimatorSet a2 = new AnimatorSet();
		a2.playTogether(anim1, anim2);
		// a1 holds the 0.8 animators (anim3/anim4) despite their numbering, so the shrink plays
		// first.
		a1.playTogether(anim3, anim4);
		master.setDuration(100);
		master.playSequentially(a1, a2);
		master.start();
		
	}
	/**
	 * Three 200 ms steps, about 600 ms in all: from the current scale up to 1.1, down to 0.8, then
	 * back to 1.0.
	 */
	public static void bigsmall(final View view){
		
		//SCALE X
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "scaleX", new float[] {0.8f});
		
		//SCALE Y
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(view, "scaleY", new float[] {0.8f});
		
		//SCALE X
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", new float[] {1.1f});
		
		//SCALE Y
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", new float[] {1.1f});
		
		//SCALE X
		ObjectAnimator anim5 = ObjectAnimator.ofFloat(view, "scaleX", new float[] {1.0f});
		
		//SCALE Y
		ObjectAnimator anim6 = ObjectAnimator.ofFloat(view, "scaleY", new float[] {1.0f});
		
		AnimatorSet master = new AnimatorSet();
		AnimatorSet a1 = new AnimatorSet();
		AnimatorSet a2 = new AnimatorSet();
		AnimatorSet a3 = new AnimatorSet();
		a3.playTogether(anim5, anim6);
		a2.playTogether(anim3, anim4);
		a1.playTogether(anim1, anim2);
		master.setDuration(200);
		// The sequence order, not the variable numbering, sets the step order: a1 is the 1.1 pair,
		// a2 the 0.8 pair, a3 the 1.0 pair.
		master.playSequentially(a1, a2, a3);
		master.start();
		
	}
	/**
	 * Fades alpha from its current value to 0, then sets the view GONE; alpha stays at 0
	 * afterwards, which fade_in copes with by starting explicitly from 0.
	 */
	public static void fade_out(final View view, final int duration){
		ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", new float[] {0.0f});
		fade.setDuration(duration);
		fade.start();
		fade.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation)
            {
            	view.setVisibility(View.GONE);
            	
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
	}
	/**
	 * dir "up" slides the view 500 px upward (negative translationY); any other value, null
	 * included, slides it 500 px down, since equals is called on the literal. It fades out
	 * meanwhile and is set GONE when the set ends.
	 */
	public static void run_out(final View view, final int duration, final String dir){
		float dirval = 0.0f;
		if ("up".equals(dir)) {
			dirval = -500.0f;
		} else {
			dirval = 500.0f;
		}
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "translationY", new float[] {0.0f, dirval});
		ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", new float[] {0.0f});
		AnimatorSet master = new AnimatorSet();
		AnimatorSet a1 = new AnimatorSet();
		a1.playTogether(anim1, fade);
		
		master.setDuration(duration);
		// The set's duration applies to both child animators, so movement and fade end together.
		master.playTogether(a1);
		
		master.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation)
            {
            	view.setVisibility(View.GONE);
            	
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
		master.start();
		
	}
	
	
	/**
	 * Alpha is forced to start at 0 rather than its current value, so on an already visible view
	 * it jumps to invisible and fades back in.
	 */
	public static void fade_in(final View view,final int duration){
		view.setVisibility(View.VISIBLE);
		ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", new float[] {0.0f, 1.0f});
		fade.setDuration(duration);
		fade.start();
		
	}
	/**
	 * "up" starts the view 300 px below its place and raises it; any other dir starts it 300 px
	 * above. Offset and alpha start values are explicit, so leftovers from run_out or fade_out do
	 * not matter.
	 */
	public static void run_in(final View view, final int duration, final String dir){
		view.setVisibility(View.VISIBLE);
		float dirval = 0.0f;
		if ("up".equals(dir)) {
			dirval = 300.0f;
		} else {
			dirval = -300.0f;
		}
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "translationY", new float[] {dirval, 0.0f});
		ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", new float[] {0.0f, 1.0f});
		AnimatorSet master = new AnimatorSet();
		AnimatorSet a1 = new AnimatorSet();
		a1.playTogether(anim1, fade);
		
		master.setDuration(duration);
		master.playTogether(a1);
		
		master.start();
		
	}
	/**
	 * Uses the older view Animation API: a full turn around the view's centre every duration ms at
	 * constant speed, restarting forever until the view's animation is cleared or replaced.
	 */
	public static void rotate(View view, int duration){
		RotateAnimation loadingrotator = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		loadingrotator.setDuration(duration);
		loadingrotator.setInterpolator(new LinearInterpolator());
		loadingrotator.setRepeatCount(Animation.INFINITE);
		loadingrotator.setRepeatMode(Animation.RESTART);
		view.startAnimation(loadingrotator);
	}
	/**
	 * The first view moves 300 px up while fading out over duration ms; when that ends it is
	 * hidden and nextView rises in from 300 px below over duration2 ms.
	 */
	public static void run_out_in(final View view,final View nextView, final int duration, final int duration2){
		
		//RUN UP
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "translationY", new float[] {0.0f, -300.0f});
		ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", new float[] {0.0f});
		AnimatorSet master = new AnimatorSet();
		AnimatorSet a1 = new AnimatorSet();
		a1.playTogether(anim1, fade);
		
		master.setDuration(duration);
		master.playTogether(a1);
		
		master.start();
		master.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation)
            {
            	view.setVisibility(View.GONE);
            	// Starting run_in from onAnimationEnd means nextView is not animated in until the
            	// first view has finished and been hidden.
            	run_in(nextView, duration2, "up");
            	
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
		
	}
}
