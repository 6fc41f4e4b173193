/*
 * Base fragment for sliding views. It tracks the view being slid in rootView and isSliding, and
 * puts that view back at zero horizontal offset when the slide is undone or the fragment stops.
 */
package unnamed;

import android.animation.Animator;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class AnimatedFragment extends Fragment {

  protected View rootView;

  protected boolean isSliding = false;

  protected long startTime;

  protected boolean pendingHide;

  protected float offsetX;

  protected void animateViewBack(final View view, final Animator.AnimatorListener listener) {
    // Reset to original position
    view.animate().setDuration(200).translationX(0).setListener(listener);
    // The tracking state is cleared at once, before the 200 ms animation ends.
    this.rootView = null;
    isSliding = false;
  }

  @Override
  public void onStop() {
    // Reset the view to the original position
    if (this.rootView != null) {
      this.rootView.setTranslationX(0);
      this.rootView = null;
      isSliding = false;
    }
    super.onStop();
  }
}
