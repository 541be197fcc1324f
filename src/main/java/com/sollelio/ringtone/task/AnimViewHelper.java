/*
 * Shows and hides one view using the footer appear and disappear animations, which are loaded once
 * in the constructor and reused. Visibility is set before each animation starts. The show and hide
 * calls do nothing when the view is already in the target state, so repeated calls do not restart
 * an animation.
 */
package com.sollelio.ringtone.task;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sollelio.ringtone.R;

/**
 * Helper class to manipulate UI animation.
 *
 */
public class AnimViewHelper {

  ///////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////

  private View mView = null;
  private Animation mAnimDisappear;
  private Animation mAnimAppear;

  ///////////////////////////////////////////////////////////////////////
  // Public Methods
  ///////////////////////////////////////////////////////////////////////

  public AnimViewHelper(View rootView, Context ctx) {
    mView = rootView;
    mAnimDisappear = AnimationUtils.loadAnimation(ctx, R.anim.footer_disappear);
    mAnimAppear = AnimationUtils.loadAnimation(ctx, R.anim.footer_appear);
  }

  /**
   * Show the footer with animation.
   */
  public void showFooter() {
    if (mView.getVisibility() != View.VISIBLE) {
      mView.setVisibility(View.VISIBLE);

      mView.startAnimation(mAnimAppear);
    }
  }

  /**
   * Hide the footer with animation.
   */
  public void hideFooter() {
    // Only GONE is checked, so a view that is merely INVISIBLE still plays the disappear
    // animation.
    if (mView.getVisibility() != View.GONE) {
      mView.setVisibility(View.GONE);

      mView.startAnimation(mAnimDisappear);
    }
  }

  /**
   * Hide the footer without animation.
   */
  public void hideFooterNoAnim() {
    // Sets GONE directly, even when the view is already gone.
    mView.setVisibility(View.GONE);
  }

}
