/*
 * Builds RegisterForBackgroundDataWorker from a Context and WorkerParameters. The factory holds no
 * state, so get() only forwards to the static newInstance, and create() returns a fresh factory on
 * each call.
 */
package care.shp.manager.receiver;

import android.content.Context;

import androidx.work.WorkerParameters;

public final class RegisterForBackgroundDataWorker_Factory {
  public RegisterForBackgroundDataWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params);
  }

  public static RegisterForBackgroundDataWorker_Factory create() {
    return new RegisterForBackgroundDataWorker_Factory();
  }

  public static RegisterForBackgroundDataWorker newInstance(Context context,
      WorkerParameters params) {
    return new RegisterForBackgroundDataWorker(context, params);
  }
}
