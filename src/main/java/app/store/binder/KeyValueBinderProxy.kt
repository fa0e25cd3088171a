/*
 * Sends a nullable Payload to a remote service as a one-way binder call. write() casts the stored
 * delegate to Payload, the client to RemoteClient and its service to RemoteServiceProxy. It writes
 * the proxy's interface token and the payload into a pooled Parcel, sends transaction code 1 and
 * then completes the ResultSink.
 */
package app.store.binder

import android.os.Parcel

import api.ServiceApi

import binding.BinderRegistry

import call.RemoteCall

import crash.CrashReporter

import encoding.Base64Codec

import service.Payload

import storage.KeyValueDatabaseHelper

import task.ResultSink

class KeyValueBinderProxy : RemoteCall {
    // Holds whatever the constructor received; write() expects a Payload here
    val delegate: Any?

    constructor(keyValueDatabaseHelper: KeyValueDatabaseHelper) {
        delegate = keyValueDatabaseHelper
    }

    constructor(base64: Base64Codec) {
        delegate = base64
    }

    constructor(binderRegistry: BinderRegistry) {
        delegate = binderRegistry
    }

    constructor(crashReporter: CrashReporter) {
        delegate = crashReporter
    }

    constructor(delegate: Payload?) {
        this.delegate = delegate
    }

    override fun write(manager: ServiceApi.Client, result: Any?) {
        val remote = delegate as Payload?
        val client = manager as RemoteClient
        @Suppress("UNCHECKED_CAST")
        val sink = result as ResultSink<Any?>
        val proxy = client.getService() as RemoteServiceProxy
        val parcel: Parcel = Parcel.obtain()
        parcel.writeInterfaceToken(proxy.descriptor)
        // A leading 0 marks a missing payload, 1 a written one
        if (remote == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            remote.writeToParcel(parcel, 0)
        }
        try {
            // No reply parcel is passed and flag 1 is IBinder.FLAG_ONEWAY, so transact returns
            // without waiting for the service.
            proxy.remote.transact(1, parcel, null, 1)
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws, but
            // then setResult is never reached.
            parcel.recycle()
        }
        // A one-way call gets no data back, so the sink only learns that the call was sent.
        sink.setResult(null)
    }
}
