/*
 * Deferred action that calls exitFullscreenOrBack only if the activity's backPressCount still
 * equals the value captured at construction; once backPressCount has changed, running it does
 * nothing.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

public final class ApplyIfCurrentRunnable implements Runnable {

  public final int attempt;

  public final MainActivity activity;

  public ApplyIfCurrentRunnable(int attempt, MainActivity activity) {
    this.attempt = attempt;
    this.activity = activity;
  }

  @Override
  public final void run() {
    MainActivity mainActivity = this.activity;
    int current = mainActivity.backPressCount;
    if (attempt == current) {
      mainActivity.exitFullscreenOrBack();
    }
  }
}
