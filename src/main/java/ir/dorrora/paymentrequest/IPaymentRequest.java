package ir.dorrora.paymentrequest;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ir.dorrora.paymentresponse.IPaymentResponseHandler;

// Sep Payment Module AIDL interface
public interface IPaymentRequest extends IInterface {

  //request payment
  void requestPayment(Bundle bundleRequest, IPaymentResponseHandler response);

  // Payment request stub implementation
  public static abstract class PaymentRequestStub extends Binder implements IPaymentRequest
  {
    public PaymentRequestStub() {
      attachInterface(this, "ir.dorrora.paymentservices.req.IPaymentRequest"); // Descriptor
    }

    public static IPaymentRequest asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }

      IInterface iin = obj.queryLocalInterface("ir.dorrora.paymentservices.req.IPaymentRequest");

      if (iin != null && iin instanceof IPaymentRequest) {
        return (IPaymentRequest) iin;
      }
      return new PaymentRequestProxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      //here when the transaction from the sep application arrives to
      // sep payment service the requestPayment method is called by the system.
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString("ir.dorrora.paymentservices.req.IPaymentRequest"); // Descriptor string
          return true;
        }
        case 1: { // requestPayment transaction
          data.enforceInterface("ir.dorrora.paymentservices.req.IPaymentRequest");

          // Get data
          Bundle in = null;
          int hasIn = data.readInt();
          if (hasIn != 0) {
            in = (Bundle) Bundle.CREATOR.createFromParcel(data);
          }

          IPaymentResponseHandler stub = null;
          IBinder objAlert = data.readStrongBinder();
          if (objAlert != null) {
            IInterface iin = objAlert.queryLocalInterface("ir.dorrora.paymentservices.res.IPaymentResponseHandler");

            if (iin != null && iin instanceof IPaymentResponseHandler) {
              stub = (IPaymentResponseHandler) iin;
            } else {
              stub = new IPaymentResponseHandler.PaymentResponseHandlerStub.PaymentResponseHandlerProxy(objAlert);
            }
          }

          // Call method for AIDL callback
          requestPayment(in, stub);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    // Payment request stub proxy
    private static final class PaymentRequestProxy implements IPaymentRequest {
      private IBinder remote;

      PaymentRequestProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public final void requestPayment(Bundle in, IPaymentResponseHandler stub) {
        try {
          // Write inputs and exchange system call
          Parcel data = Parcel.obtain();
          try {
            data.writeInterfaceToken("ir.dorrora.paymentservices.req.IPaymentRequest");

            // If our bundle is set
            if (in != null) {
              data.writeInt(1);
              in.writeToParcel(data, 0);
            } else {
              data.writeInt(0);
            }

            // Set the proxy stub
            data.writeStrongBinder(stub != null ? stub.asBinder() : null);

            // Trigger operation
            remote.transact(1, data, null, FLAG_ONEWAY);
          } finally {
            data.recycle();
          }
        } catch (Throwable thrown) {
          // requestPayment declares no RemoteException, so it is passed on unchecked
          throw rethrow(thrown);
        }
      }

      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    }
  }
}
