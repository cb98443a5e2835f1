/*
 * Four commands to the lock service, declared as a Binder interface: the service implements Stub
 * and hands it out from onBind, and clients turn the IBinder they receive back into an IWorker
 * with asInterface.
 */
package com.quatetix.lock.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The lock service's interface to its clients, with its Binder stub in the AIDL style.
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
        /**
         * The interface token registered by the constructor; asInterface looks the stub up by the
         * same string, so the two must match.
         */
        static final String DESCRIPTOR = "com.quatetix.lock.aidl.IWorker";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own stub: every client binds it in the app's process. */
        public static IWorker asInterface(IBinder binder) {
            // queryLocalInterface returns null for a proxy from another process, so such a client
            // gets null, the same as for a null binder.
            return binder == null ? null : (IWorker) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
