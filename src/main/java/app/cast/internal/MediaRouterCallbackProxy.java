/*
 * Client-side proxy that sends media-router callback events across a binder under the
 * IMediaRouterCallback interface name. Each event method fills a fresh data parcel with its
 * arguments and sends it with its own code: 1 added, 2 changed, 3 removed, 4 selected, 6
 * unselected, 8 selected for session. getClientVersion, code 7, is the only call that reads a
 * reply.
 */
package app.cast.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BinderProxy;
import binder.ParcelHelper;

public final class MediaRouterCallbackProxy extends BinderProxy implements MediaRouterCallback {
   public MediaRouterCallbackProxy(IBinder binder) {
      super(binder, "com.google.android.gms.cast.framework.internal.IMediaRouterCallback");
   }
   @Override
   public final void onRouteUnselected(String routeId, Bundle bundle, int stackIndex) throws RemoteException {
      // The write order (route id, bundle, then index) must match the order in which the receiving
      // side reads the parcel.
      Parcel data = this.obtainData();
      data.writeString(routeId);
      ParcelHelper.writeParcelable(data, bundle);
      data.writeInt(stackIndex);
      this.sendTransaction(6, data);
   }
   @Override
   public final void onRouteRemoved(String routeId, Bundle bundle) throws RemoteException {
      Parcel data = this.obtainData();
      data.writeString(routeId);
      ParcelHelper.writeParcelable(data, bundle);
      this.sendTransaction(3, data);
   }
   @Override
   public final void onRouteSelectedForSession(String routeId, String sessionId, Bundle bundle) throws RemoteException {
      // The route id is written before the session id; swapping them would mix the two up on the
      // receiving side.
      Parcel data = this.obtainData();
      data.writeString(routeId);
      data.writeString(sessionId);
      ParcelHelper.writeParcelable(data, bundle);
      this.sendTransaction(8, data);
   }
   @Override
   public final void onRouteChanged(String routeId, Bundle bundle) throws RemoteException {
      Parcel data = this.obtainData();
      data.writeString(routeId);
      ParcelHelper.writeParcelable(data, bundle);
      this.sendTransaction(2, data);
   }
   @Override
   public final void onRouteAdded(String routeId, Bundle bundle) throws RemoteException {
      Parcel data = this.obtainData();
      data.writeString(routeId);
      ParcelHelper.writeParcelable(data, bundle);
      this.sendTransaction(1, data);
   }
   @Override
   public final int getClientVersion() throws RemoteException {
      Parcel data = this.obtainData();
      // The reply is recycled only after its int has been read, because reading after recycling
      // would use a released parcel.
      Parcel reply = this.transactAndRead(7, data);
      int version = reply.readInt();
      reply.recycle();
      return version;
   }
   @Override
   public final void onRouteSelected(String routeId, Bundle bundle) throws RemoteException {
      Parcel data = this.obtainData();
      data.writeString(routeId);
      ParcelHelper.writeParcelable(data, bundle);
      this.sendTransaction(4, data);
   }

}
