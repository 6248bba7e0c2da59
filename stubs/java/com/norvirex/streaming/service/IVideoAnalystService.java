package com.norvirex.streaming.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in of the interface of the streaming app's video analyst service (another app, not
 * rebuilt): the match screen binds to it and tells it the match and user to record and stream.
 * Stub is the service's side; asInterface gives the bound service, in this process or across
 * processes (Proxy).
 */
public interface IVideoAnalystService extends IInterface {
    /** Takes the match to stream and who streams it; answers the service's status. */
    String setMatchDetail(int matchId, int userId, String name, String accessToken, String videoAnalyst) throws RemoteException;

    abstract class Stub extends Binder implements IVideoAnalystService {
        private static final String DESCRIPTOR = "com.norvirex.streaming.service.IVideoAnalystService";
        private static final int TRANSACTION_SET_MATCH_DETAIL = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVideoAnalystService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVideoAnalystService ? (IVideoAnalystService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_SET_MATCH_DETAIL) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String status = setMatchDetail(data.readInt(), data.readInt(), data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            reply.writeString(status);
            return true;
        }

        private static class Proxy implements IVideoAnalystService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String setMatchDetail(int matchId, int userId, String name, String accessToken, String videoAnalyst) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(matchId);
                    data.writeInt(userId);
                    data.writeString(name);
                    data.writeString(accessToken);
                    data.writeString(videoAnalyst);
                    remote.transact(TRANSACTION_SET_MATCH_DETAIL, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
