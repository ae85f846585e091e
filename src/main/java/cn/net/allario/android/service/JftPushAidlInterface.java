/*
 * Declares the Binder interface a client uses to give a service its user id and client version and
 * code, send a command, set the heartbeat interval in seconds, and register or unregister push
 * callbacks. The nested stub is the service's receiving side: onTransact checks the interface
 * token, reads the arguments from the Parcel in the order they were written, calls the matching
 * abstract method and writes an empty success reply. Codes 1 to 5 follow the order in which the
 * methods are declared. Any other code goes to Binder's default handling.
 */
package cn.net.allario.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface JftPushAidlInterface extends IInterface {

	public abstract static class JftPushAidlStub extends Binder implements
			JftPushAidlInterface {
		public JftPushAidlStub() {
			this.attachInterface(this,
					"cn.net.allario.android.service.IJftPushAidlInterface");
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
				reply.writeString("cn.net.allario.android.service.IJftPushAidlInterface");
				return true;
			case 1:
				data.enforceInterface("cn.net.allario.android.service.IJftPushAidlInterface");
				this.bindClient(data.readString(), data.readString(),
						data.readString());
				reply.writeNoException();
				return true;
			case 2:
				data.enforceInterface("cn.net.allario.android.service.IJftPushAidlInterface");
				this.sendCommand(data.readString(), data.readString());
				reply.writeNoException();
				return true;
			case 3:
				data.enforceInterface("cn.net.allario.android.service.IJftPushAidlInterface");
				this.setHeartbeatInterval(data.readInt());
				reply.writeNoException();
				return true;
			case 4:
				data.enforceInterface("cn.net.allario.android.service.IJftPushAidlInterface");
				// The callback arrives as a raw binder. asInterface returns null for a null
				// binder, the object itself when it lives in this process, and otherwise a proxy
				// that carries onPushMessage back to the caller's process.
				this.registerCallback(JftPushCallback.CallbackStub
						.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 5:
				data.enforceInterface("cn.net.allario.android.service.IJftPushAidlInterface");
				this.unregisterCallback(JftPushCallback.CallbackStub
						.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

	}

	public void bindClient(String userid, String clientVersion,
			String clientCode);

	public void sendCommand(String cmd, String value);

	public void setHeartbeatInterval(int second);

	public void registerCallback(cn.net.allario.android.service.JftPushCallback callback);

	public void unregisterCallback(
			cn.net.allario.android.service.JftPushCallback callback);
}
