/*
 * Keeps the rating dialog's hand demonstration looping: each time the hand animation ends while
 * the user has not rated, it fills the bar to five stars, hides the hand and, 800 ms later on the
 * activity's delayHandler, resets the bar and replays the hand.
 */
package com.velradex.background.blur.depth.focus.exit_page_new;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

class HandAnimationListener implements Animation.AnimationListener {

    final ExitActivity exitActivity;

    HandAnimationListener(ExitActivity exitActivity) {
        this.exitActivity = exitActivity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            // Once the user has rated, no replay is scheduled and the loop ends.
            if (exitActivity.rating == 0.0f) {
                exitActivity.ratingBar.getAnimationBuilder().setRepeatCount(0).setInterpolator(new LinearInterpolator()).setRatingTarget(5.0f).start();
                exitActivity.handImage.setVisibility(View.INVISIBLE);
                exitActivity.delayHandler.postDelayed(this::replayHand, 800);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void replayHand() {
        exitActivity.ratingBar.setRating(0.0f);
        exitActivity.handImage.startAnimation(exitActivity.handAnimation);
        exitActivity.handImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
