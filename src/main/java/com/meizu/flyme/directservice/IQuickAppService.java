/*
 * Defines the client and server halves of a Binder interface for eight remote operations on quick
 * apps and their home-screen shortcuts, most of them keyed by a package-name string. A caller gets
 * an object from Stub.asInterface; Proxy turns each method call into a request Parcel and sends it
 * synchronously with a numeric transaction code. On the receiving side, Stub.onTransact reads that
 * code, unpacks the arguments in the same order and calls the concrete implementation. Both sides
 * must agree on the descriptor string, the transaction codes and the field order, since the wire
 * format is positional. Default supplies inert answers that need no remote process.
 */
package com.meizu.flyme.directservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface IQuickAppService
        extends IInterface
{
    /**
     * Written as the interface token before every request's arguments and checked by Stub on
     * arrival, so both sides must use exactly this value.
     */
    public static final String DESCRIPTOR = "com.meizu.flyme.directservice.IQuickAppService";

    public abstract Bitmap getShortcutIconFromCache(String paramString)
            throws RemoteException;

    public abstract boolean hasQuickApp(String paramString)
            throws RemoteException;

    public abstract boolean hasShortcutInstalled(String paramString)
            throws RemoteException;

    public abstract void installShortcutByBitmap(String paramString1, String paramString2, Bitmap paramBitmap)
            throws RemoteException;

    public abstract void installShortcutByUrl(String paramString1, String paramString2, String paramString3)
            throws RemoteException;

    public abstract boolean restoreData(String paramString)
            throws RemoteException;

    public abstract void showCreateShortCut(String paramString)
            throws RemoteException;

    public abstract void updateShortcut(List<String> paramList)
            throws RemoteException;

    /**
     * Encodes an optional Parcelable as an int presence flag followed by the object's own fields;
     * Proxy and Stub both use it for the Bitmap argument and the Bitmap result.
     */
    class NullableParcelHelper{

        public static Object readNullable(Parcel in, Parcelable.Creator paramCreator)
        {
            return readNullableParcelable(in, paramCreator);
        }

        public static void writeNullable(Parcel out, Parcelable paramParcelable , int flags)
        {
            writeNullableParcelable(out, paramParcelable, flags);
        }

        /**
         * Reads the flag written by writeNullableParcelable; any non-zero flag means a body
         * follows, and zero yields null without reading further.
         */
        public static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator)
        {
            if (in.readInt() != 0) return creator.createFromParcel(in);
            return null;
        }

        /**
         * Writes 1 and then the object, or writes only 0 for null, so the reader can tell an
         * absent value from an empty one.
         */
        public static <T extends Parcelable> void writeNullableParcelable(Parcel out, T paramT, int flags)
        {
            if (paramT != null)
            {
                out.writeInt(1);
                paramT.writeToParcel(out, flags);
            }
            else
            {
                out.writeInt(0);
            }
        }

    }


    /**
     * Server-side base class: a subclass implements the eight methods, and the Binder machinery
     * delivers remote calls to them through onTransact.
     */
    public static abstract class Stub
            extends Binder
            implements IQuickAppService
    {
        /**
         * Transaction codes shared by Proxy and onTransact; changing any value breaks calls
         * between builds that disagree on it.
         */
        static final int TRANSACTION_getShortcutIconFromCache = 7;
        static final int TRANSACTION_hasQuickApp = 2;
        static final int TRANSACTION_hasShortcutInstalled = 3;
        static final int TRANSACTION_installShortcutByBitmap = 5;
        static final int TRANSACTION_installShortcutByUrl = 4;
        static final int TRANSACTION_restoreData = 8;
        static final int TRANSACTION_showCreateShortCut = 1;
        static final int TRANSACTION_updateShortcut = 6;

        public Stub()
        {
            // Registers this object under the descriptor so that queryLocalInterface can return it
            // directly to callers in the same process.
            attachInterface(this, "com.meizu.flyme.directservice.IQuickAppService");
        }

        /**
         * Returns null for a null binder. A binder owned by this process already implements the
         * interface and is used as is, skipping marshalling. Any other binder is wrapped in a
         * Proxy.
         */
        public static IQuickAppService asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.meizu.flyme.directservice.IQuickAppService");
            if ((iin != null) && ((iin instanceof IQuickAppService))) {
                return (IQuickAppService)iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Dispatches one incoming call by code. Each handled case reads its arguments in the order
         * Proxy wrote them, calls the implementation, then writes the no-exception marker before
         * any result so that the caller's readException succeeds.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // The range 1 to 16777215 (0x00FFFFFF) covers user-defined call codes. Inside it the
            // caller's interface token must match, otherwise enforceInterface throws. System codes
            // such as INTERFACE_TRANSACTION fall outside the range and skip the check.
            if ((code >= 1) && (code <= 16777215)) {
                data.enforceInterface("com.meizu.flyme.directservice.IQuickAppService");
            }
            switch (code)
            {
                // Answers the platform's descriptor query with the descriptor string, before the
                // method switch is reached.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.meizu.flyme.directservice.IQuickAppService");
                    return true;
            }
            // Unknown codes go to Binder's default handling. Code 8 has no body of its own and
            // drops out of the switch into the restoreData handling after it; every other listed
            // code returns inside its case.
            switch (code)
            {
                default:
                    return super.onTransact(code, data, reply, flags);
                case TRANSACTION_showCreateShortCut:
                    showCreateShortCut(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_hasQuickApp:
                    boolean _result = hasQuickApp(data.readString());
                    reply.writeNoException();
                    // Booleans travel as ints: 1 for true, 0 for false, and the Proxy maps any
                    // non-zero value back to true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_hasShortcutInstalled:
                    boolean _result1 = hasShortcutInstalled(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result1 ? 1 : 0);
                    return true;
                case TRANSACTION_installShortcutByUrl:
                    installShortcutByUrl(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_installShortcutByBitmap:
                    // The bitmap arrives behind a presence flag, so a caller that sent null makes
                    // the implementation receive null here.
                    installShortcutByBitmap(data.readString(), data.readString(), (Bitmap)NullableParcelHelper.readNullable(data, Bitmap.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateShortcut:
                    // Rebuilds the list that Proxy wrote with writeStringList; the platform
                    // encodes a null list as a negative length, and that comes back here as null.
                    updateShortcut(data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getShortcutIconFromCache:
                    Bitmap _result2 = getShortcutIconFromCache(data.readString());
                    reply.writeNoException();
                    // Flag value 1 is the platform's marker for writing a return value; the result
                    // may be null and is sent as a 0 flag.
                    NullableParcelHelper.writeNullable(reply, _result2, 1);
                    return true;
                case TRANSACTION_restoreData:
            }
            // Reached only for code 8 (restoreData): reads one package name and replies with the
            // boolean as an int.
            boolean _result3 = restoreData(data.readString());
            reply.writeNoException();
            reply.writeInt(_result3 ? 1 : 0);
            return true;
        }

        public static class Proxy
                implements IQuickAppService
        {
            /**
             * The remote binder that all calls are sent through; asBinder exposes it.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            /**
             * Shows the pattern the other Proxy methods follow: obtain pooled request and reply
             * Parcels, write the token and arguments, transact with flags 0 so the call waits for
             * a reply, rethrow any remote exception, read the result, and recycle both Parcels in
             * finally so they return to the pool even when the call throws.
             */
            public Bitmap getShortcutIconFromCache(String packageName)throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meizu.flyme.directservice.IQuickAppService");
                    data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_getShortcutIconFromCache, data, reply, 0);
                    // Must come before reading the result: it consumes the status header the Stub
                    // wrote and rethrows an exception reported by the remote side.
                    reply.readException();
                    // Mirrors the Stub's flag-then-body encoding; a 0 flag returns null without
                    // touching Bitmap.CREATOR.
                    return (Bitmap) NullableParcelHelper.readNullable(reply, Bitmap.CREATOR);
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor()
            {
                return "com.meizu.flyme.directservice.IQuickAppService";
            }

            public boolean hasQuickApp(String packageName)throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meizu.flyme.directservice.IQuickAppService");
                    data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_hasQuickApp, data, reply, 0);
                    reply.readException();
                    // A reply of 0 maps to false; any other int maps to true.
                    return reply.readInt() != 0;
                }finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean hasShortcutInstalled(String packageName)throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meizu.flyme.directservice.IQuickAppService");
                    data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_hasShortcutInstalled, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }finally
                {
                    reply.recycle();
                    data.recycle();;
                }
            }

            public void installShortcutByBitmap(String packageName, String shortcutLabel, Bitmap shortcutIconBitMap) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meizu.flyme.directservice.IQuickAppService");
                    data.writeString(packageName);
                    data.writeString(shortcutLabel);
                    // The bitmap is written with flags 0, as an argument rather than a return
                    // value; a null bitmap sends only the 0 flag.
                    NullableParcelHelper.writeNullable(data,shortcutIconBitMap, 0);
                    this.mRemote.transact(Stub.TRANSACTION_installShortcutByBitmap, data, reply, 0);
                    reply.readException();
                }finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void installShortcutByUrl(String packageName, String shortcutLabel, String shortcutIconUrl) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meizu.flyme.directservice.IQuickAppService");
                    data.writeString(packageName);
                    data.writeString(shortcutLabel);
                    // The three strings must stay in this order because onTransact reads them
                    // positionally as package, label and icon URL.
                    data.writeString(shortcutIconUrl);
                    this.mRemote.transact(Stub.TRANSACTION_installShortcutByUrl, data, reply, 0);
                    reply.readException();
                }finally
                {
                    reply.recycle();
                    data.recycle();;
                }
            }

            public boolean restoreData(String packageName)throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meizu.flyme.directservice.IQuickAppService");
                    data.writeString(packageName);
                    // Code 8 is served by the fall-through block after the Stub's switch, which
                    // sends the boolean back as an int.
                    this.mRemote.transact(Stub.TRANSACTION_restoreData, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }


            public void showCreateShortCut(String packageName) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meizu.flyme.directservice.IQuickAppService");
                    data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_showCreateShortCut, data, reply, 0);
                    reply.readException();
                }finally
                {
                    reply.recycle();
                    data.recycle();;
                }
            }

            public void updateShortcut(List<String> packageNames)throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.meizu.flyme.directservice.IQuickAppService");
                    // A null list is written as a length of -1 and is received on the Stub side as
                    // null rather than as an empty list.
                    data.writeStringList(packageNames);
                    this.mRemote.transact(Stub.TRANSACTION_updateShortcut, data, reply, 0);
                    reply.readException();
                }finally
                {
                    reply.recycle();
                    data.recycle();;
                }
            }
        }
    }

    /**
     * Local implementation that makes no remote calls: queries return false or null and commands
     * do nothing. Its asBinder returns null because no binder stands behind it.
     */
    public class Default implements IQuickAppService{
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public Bitmap getShortcutIconFromCache(String packageName) throws RemoteException {
            return null;
        }

        @Override
        public boolean hasQuickApp(String packageName) throws RemoteException {
            return false;
        }

        @Override
        public boolean hasShortcutInstalled(String packageName) throws RemoteException {
            return false;
        }

        @Override
        public void installShortcutByBitmap(String packageName, String shortcutLabel, Bitmap shortcutIconBitMap) throws RemoteException {
            return;
        }

        @Override
        public void installShortcutByUrl(String packageName, String shortcutLabel, String shortcutIconUrl) throws RemoteException {
            return;
        }

        @Override
        public boolean restoreData(String packageName) throws RemoteException {
            return false;
        }

        @Override
        public void showCreateShortCut(String packageName) throws RemoteException {
            return;
        }

        @Override
        public void updateShortcut(List<String> packageNames) throws RemoteException {
            return;
        }
    }
}
