/*
 * Defines the channel a push service uses to hand a message type and a JSON string to a listener
 * that may live in another process. CallbackStub is the listener's side: its onTransact verifies
 * the descriptor and calls onPushMessage with the two strings. CallbackProxy is the sending side:
 * it writes the same descriptor and strings in the same order and transacts with code 1.
 * asInterface chooses between the local object and a proxy.
 */
package cn.net.allario.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface JftPushCallback extends IInterface {

	public abstract static class CallbackStub extends Binder implements
			JftPushCallback {

		private static final class CallbackProxy implements JftPushCallback {
			private IBinder binder;

			CallbackProxy(IBinder binder) {
				this.binder = binder;
			}

			@Override
			public final IBinder asBinder() {
				return this.binder;
			}

			@Override
			public final void onPushMessage(String type, String json)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// The token must match the descriptor that enforceInterface checks in
					// onTransact, or the receiving side rejects the call.
					data.writeInterfaceToken("cn.net.allario.android.service.IJftPushCallback");
					data.writeString(type);
					data.writeString(json);
					this.binder.transact(1, data, reply, 0);
					// readException rethrows here any exception the remote side wrote into the
					// reply. The finally block recycles both parcels whether or not it throws.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		public CallbackStub() {
			this.attachInterface(this, "cn.net.allario.android.service.IJftPushCallback");
		}

		public static JftPushCallback asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface iInterface = iBinder
					.queryLocalInterface("cn.net.allario.android.service.IJftPushCallback");
			if (iInterface != null && iInterface instanceof JftPushCallback) {
				return (JftPushCallback) iInterface;
			}
			return new CallbackProxy(iBinder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("cn.net.allario.android.service.IJftPushCallback");
				return true;
			case 1:
				data.enforceInterface("cn.net.allario.android.service.IJftPushCallback");
				this.onPushMessage(data.readString(), data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

	}

	void onPushMessage(String type, String json) throws RemoteException;
}
