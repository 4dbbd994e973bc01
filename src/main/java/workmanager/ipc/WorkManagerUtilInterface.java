package workmanager.ipc;

import android.os.IInterface;

import wrapper.WorkCallback;

/**
 * Remote interface served by the stub; transaction 1 enqueues, 2 registers a callback.
 */
public abstract interface WorkManagerUtilInterface extends IInterface
{
  public abstract void registerCallback(WorkCallback paramWorkCallback);

  public abstract boolean enqueueUniqueWork(WorkCallback paramWorkCallback, String paramString1, String paramString2);
}
