// Stand-in for wasabeef's recyclerview-animators SlideInUpAnimator: added items slide up from one
// item height below; other changes animate as in DefaultItemAnimator.
package jp.wasabeef.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class SlideInUpAnimator extends DefaultItemAnimator {
    private final Interpolator interpolator;

    public SlideInUpAnimator() {
        this(new LinearInterpolator());
    }

    public SlideInUpAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Starts the slide at once, so nothing is left for runPendingAnimations.
     */
    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        View view = holder.itemView;
        view.setTranslationY(view.getHeight());
        ViewCompat.animate(view).translationY(0).setInterpolator(interpolator).setDuration(getAddDuration())
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        view.setTranslationY(0);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        ViewCompat.animate(view).setListener(null);
                        dispatchAddFinished(holder);
                    }
                }).start();
        // Because the slide has already started, RecyclerView is told nothing is pending. The
        // library instead queues adds for runPendingAnimations and starts them after removals, so
        // here additions may run alongside removals.
        return false;
    }
}
