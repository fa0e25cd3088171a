/*
 * Registers location updates for the listener held by a ConnectionHolder: under the client's
 * listenerMap lock it reuses or replaces the StopCallbackTask kept for the listener's key, then
 * sends the request in one of two forms chosen by feature b5.r_2.e.
 */
package app.location;

import com.google.android.gms.location.LocationRequest;

import k4.o_2;
import java.util.Objects;

public final class LastLocationOp implements o_2 {
    public LastLocationOp(ConnectionHolder connectionHolder, LocationRequest locationRequest) {
        this.connectionHolder = connectionHolder;
        this.request = locationRequest;
    }

    @Override
    public final void d(j4.a_2.e_2 client, Object source) {
        LocationRequestClient locationRequestClient = (LocationRequestClient) client;
        h5.k_2 taskCompletionSource = (h5.k_2) source;
        Objects.requireNonNull(locationRequestClient);
        k4.i_2 listenerHolder = this.connectionHolder.getRequest();
        k4.i_2.a_2 listenerKey = listenerHolder.c;
        Objects.requireNonNull(listenerKey);

        boolean newOptions = locationRequestClient.hasFeature(b5.r_2.e);
        synchronized (locationRequestClient.listenerMap) {
            StopCallbackTask existingTask = (StopCallbackTask) locationRequestClient.listenerMap.getOrDefault(listenerKey, null);
            StopCallbackTask callbackTask;

            // A stored task is reused only on the older path; its owner is pointed at the current
            // listener holder and existingTask is cleared.
            if (existingTask != null && !newOptions) {
                existingTask.owner.setRequest(listenerHolder);
                callbackTask = existingTask;
                existingTask = null;
            } else {
                // Otherwise a new task replaces the map entry and the previous one, possibly null,
                // stays in existingTask.
                callbackTask = new StopCallbackTask(this.connectionHolder);
                locationRequestClient.listenerMap.put(listenerKey, callbackTask);
            }

            String listenerId = listenerKey.a();
            if (newOptions) {
                LocationServiceInterface service = (LocationServiceInterface) locationRequestClient.getService();
                // The newer call carries both the previous and the new task, and completes the
                // callback through a BooleanResultOp with a null value.
                LocationCallbackParcel callbackParcel = new LocationCallbackParcel(1, existingTask, callbackTask, null, null, listenerId);
                service.requestLocationUpdatesWithRequest(callbackParcel, this.request, new BooleanResultOp(null, taskCompletionSource));
            } else {
                LocationServiceInterface service = (LocationServiceInterface) locationRequestClient.getService();
                LocationRequest.Builder builder = new LocationRequest.Builder(this.request);
                // The older call rebuilds the request with c set to null; CallbackOp completes the
                // callback on a result and calls the task's zze on flush.
                builder.c(null);
                LocationUpdateRequest updateRequest = new LocationUpdateRequest(1, LocationRequestWrapper.create(builder.build()), callbackTask, null, null, new CallbackOp(taskCompletionSource, callbackTask), listenerId);
                service.removeLocationUpdatesLegacy(updateRequest);
            }
        }
    }

    public final ConnectionHolder connectionHolder;
    public final LocationRequest request;
}
