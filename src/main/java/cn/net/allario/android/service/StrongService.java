/*
 * Declares a Binder interface with start and stop commands, plus a stub that receives them.
 * Transaction 1 calls start and 2 calls stop, each after checking the interface descriptor and
 * before writing an empty success reply. INTERFACE_TRANSACTION answers with the descriptor, and
 * any other code goes to Binder's default handling.
 */
package cn.net.allario.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface StrongService extends IInterface {

	public abstract static class StrongServiceStub extends Binder implements
			StrongService {

		public StrongServiceStub() {
			attachInterface(this,
					"cn.net.allario.android.service.IStrongService");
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
				reply.writeString("cn.net.allario.android.service.IStrongService");
				return true;
			case 1:
				data.enforceInterface("cn.net.allario.android.service.IStrongService");
				this.start();
				reply.writeNoException();
				return true;
			case 2:
				data.enforceInterface("cn.net.allario.android.service.IStrongService");
				this.stop();
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

	}

	public void start() throws RemoteException;

	public void stop();

}
