package com.quatetix.lock.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The lock service's interface to its clients, with its Binder stub and proxy in the AIDL style.
 */
public interface IWorker extends IInterface {
    /** Resumes protection: no app stays let through. */
    void reset() throws RemoteException;

    /** Turns watching the app in front on or off. */
    void setEnabled(boolean enabled) throws RemoteException;

    /** Shows or hides the floating widget by the "widget" preference. */
    void updateWidget() throws RemoteException;

    /** Reads the profiles and the active profile's locked apps again. */
    void sync() throws RemoteException;

    abstract class Stub extends Binder implements IWorker {
        static final String DESCRIPTOR = "com.quatetix.lock.aidl.IWorker";
        static final int TRANSACTION_RESET = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_SET_ENABLED = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_UPDATE_WIDGET = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_SYNC = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWorker asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWorker) {
                return (IWorker) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_RESET || code > TRANSACTION_SYNC) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_RESET:
                    reset();
                    break;
                case TRANSACTION_SET_ENABLED:
                    setEnabled(data.readInt() != 0);
                    break;
                case TRANSACTION_UPDATE_WIDGET:
                    updateWidget();
                    break;
                default:
                    sync();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        static class Proxy implements IWorker {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, Integer arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        data.writeInt(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                call(TRANSACTION_RESET, null);
            }

            @Override
            public void setEnabled(boolean enabled) throws RemoteException {
                call(TRANSACTION_SET_ENABLED, enabled ? 1 : 0);
            }

            @Override
            public void updateWidget() throws RemoteException {
                call(TRANSACTION_UPDATE_WIDGET, null);
            }

            @Override
            public void sync() throws RemoteException {
                call(TRANSACTION_SYNC, null);
            }
        }
    }
}
