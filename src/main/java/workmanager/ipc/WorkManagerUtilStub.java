package workmanager.ipc;

import android.os.Parcel;

import app.ads.bridge.ClassLoaders;
import app.ads.bridge.TransactionStub;
import wrapper.WorkCallback;

/**
 * Binder stub that decodes incoming transactions and hands them to the interface methods.
 */
public abstract class WorkManagerUtilStub extends TransactionStub
  implements WorkManagerUtilInterface
{
  public WorkManagerUtilStub()
  {
    // The descriptor must match the one used on the calling side or the transactions will not line
    // up.
    super("com.google.android.gms.ads.internal.util.IWorkManagerUtil");
  }

  @Override
  public final boolean dispatchTransaction(int paramInt, Parcel paramParcel1, Parcel paramParcel2)
  {
	  // Unknown codes return false so the base class can handle or reject them.
	  switch (paramInt) {
	  case 1:
		  // Arguments are read in the order they were written: callback binder, then two strings.
		  boolean bool = enqueueUniqueWork(WorkCallback.CallbackProxy.asInterface(paramParcel1.readStrongBinder()), paramParcel1.readString(), paramParcel1.readString());
		  paramParcel2.writeNoException();
		  ClassLoader classLoader = ClassLoaders.classLoader;
		  // The boolean result is sent as an int, 1 for true and 0 for false.
		  paramParcel2.writeInt(bool ? 1 : 0);
		  break;
	  case 2:
		  registerCallback(WorkCallback.CallbackProxy.asInterface(paramParcel1.readStrongBinder()));
		  paramParcel2.writeNoException();
		  break;
	  default:
		  return false;
	  }
	  return true;
  }

}
