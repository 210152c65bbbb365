/*
 * Defines the binder callback that carries a payment result bundle back to the requester. A local
 * stub unpacks incoming transactions, and a proxy packs calls for a remote binder. Both sides use
 * the same descriptor string and transaction code 1. The proxy writes exactly what the stub reads:
 * the interface token, a 1 or 0 presence flag, then the bundle if present. Calls through the proxy
 * are two-way, so an exception the stub writes into the reply is rethrown to the caller by
 * readException.
 */
package ir.dorrora.paymentresponse;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPaymentResponseHandler extends IInterface {

  // When we get a return value from completion callback
  void handleResult(Bundle mBundle) throws RemoteException;

  // Callback stub implementation
  public static abstract class PaymentResponseHandlerStub extends Binder
          implements IPaymentResponseHandler {
    public PaymentResponseHandlerStub() {
      attachInterface(this, "ir.dorrora.paymentservices.res.IPaymentResponseHandler"); // Descriptor
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
      // When handleResult is called on the proxy, this transaction arrives here.
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString("ir.dorrora.paymentservices.res.IPaymentResponseHandler"); // Descriptor string
          return true;
        }
        case 1: { // handleResult transaction
          // enforceInterface throws when the token written by the proxy carries a different
          // descriptor.
          data.enforceInterface("ir.dorrora.paymentservices.res.IPaymentResponseHandler");

          // Get data
          Bundle in = null;
          int hasIn = data.readInt();
          // A 0 flag means the sender passed null, so handleResult receives null rather than an
          // empty bundle.
          if (hasIn != 0) {
            in = Bundle.CREATOR.createFromParcel(data);
          }

          // Call method for AIDL callback
          handleResult(in);
          // Marks success in the reply, so the proxy's readException returns without throwing.
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    // Callback stub proxy
    public static final class PaymentResponseHandlerProxy
            implements IPaymentResponseHandler {
      private IBinder remote;

      public PaymentResponseHandlerProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public final void handleResult(Bundle mBundle) throws RemoteException
      {
        // Write in and exchange from system and call
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("ir.dorrora.paymentservices.res.IPaymentResponseHandler");

          if (mBundle != null) {
            data.writeInt(1);
            mBundle.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          // Flags 0 makes this a two-way call that waits for the stub's reply rather than a
          // one-way transaction.
          remote.transact(1, data, reply, 0);
          reply.readException();

        } finally {
          // Both parcels are recycled even when transact or readException throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
