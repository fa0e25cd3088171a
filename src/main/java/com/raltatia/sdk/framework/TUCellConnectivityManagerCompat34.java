/*
 * Keeps one process-wide listener for cellular network changes on Android API 34 and above and,
 * while the app is in the background, passes each change to the SDK's connection handler.
 * initializeAndRegisterNetworkCallback creates the shared instance, builds one callback and
 * registers it once with the system ConnectivityManager. Each callback event goes through
 * checkConnectivity. releaseNetworkCallback unregisters the callback and drops the instance, so
 * the next initialize call starts from scratch.
 */
package com.raltatia.sdk.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.NetworkRequest.Builder;
import android.os.Build;
import android.telephony.CellInfo;

import support.ExceptionText;

public class TUCellConnectivityManagerCompat34 {
    private static final String TAG = "TUCellIConnectivityManagerCompat34";
    private static TUCellConnectivityManagerCompat34 instance = null;
    private ConnectivityManager connectivityManager = null;
    private NetworkCallback networkCallback = null;
    private boolean networkCallbackRegistered = false;

    /**
     * Safe to call repeatedly: the instance, callback, manager and registration are each set up
     * only when still missing, so later calls return the same instance without registering again.
     */
    public static TUCellConnectivityManagerCompat34 initializeAndRegisterNetworkCallback(final Context context) {
        if (instance == null) {
            instance = new TUCellConnectivityManagerCompat34();
        }

        // A null Context still creates and returns the instance, with nothing registered; a later
        // call with a real Context can complete registration.
        if (context == null) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "null Context passed to getInstance", null);
            return instance;
        } else {
            try {
                // Only API 34 and above register anything; on older versions the instance comes
                // back with no callback.
                if (Build.VERSION.SDK_INT > 33) {
                    if (instance.networkCallback == null) {
                        // The callback captures the Context of the call that first builds it, and
                        // later calls reuse that callback unchanged.
                        instance.networkCallback = new NetworkCallback(1){
                            @Override
                            public void onAvailable(Network network) {
                                super.onAvailable(network);
                                checkConnectivity(context);
                            }

                            @Override
                            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                                // Unlike the other two events, this one does not call super and
                                // reacts only when the transport info is a CellInfo.
                                if (ExecutionChecker.getTransportInfo(networkCapabilities) instanceof CellInfo) {
                                    checkConnectivity(context);
                                }
                            }

                            @Override
                            public void onLost(Network network) {
                                super.onLost(network);
                                checkConnectivity(context);
                            }
                        };
                    }

                    if (instance.connectivityManager == null) {
                        instance.connectivityManager = context.getSystemService(ConnectivityManager.class);
                    }

                    // The flag is set only after registerNetworkCallback returns, so if
                    // registration throws, the flag stays false and the next call tries again with
                    // the kept callback and manager.
                    if (!instance.networkCallbackRegistered) {
                        // In Android's constants, transport 0 is cellular and capability 12 is
                        // internet, so only cellular networks with internet are reported.
                        NetworkRequest networkRequest = new Builder().addTransportType(0).addCapability(12).build();
                        instance.connectivityManager.registerNetworkCallback(networkRequest, instance.networkCallback);
                        instance.networkCallbackRegistered = true;
                    }
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, ExceptionText.appendMessage(e, new StringBuilder("Exception in TUCellInfoManager.getInstance() ")), e);
            }

            return instance;
        }
    }

    @SuppressLint({"NewApi"})
    public static void releaseNetworkCallback() {
        if (instance != null) {
            // A callback whose registration failed is not unregistered.
            if (instance.connectivityManager == null || !instance.networkCallbackRegistered) {
                instance = null;
            } else {
                instance.connectivityManager.unregisterNetworkCallback(instance.networkCallback);
                instance.connectivityManager = null;
                instance.networkCallback = null;
                instance.networkCallbackRegistered = false;
                instance = null;
            }
        }
    }

    private static void checkConnectivity(Context context) {
        // Events are ignored unless the app is in the background.
        if (Build.VERSION.SDK_INT > 33 && TNAT_SDK_BackgroundCheck.isBackground()) {
            TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG, "NETWORK CALLBACK RECEIVED - HANDLE CONNECTION", null);
            TNAT_SDK_Helper.handleNotSameConnection();
        }
    }

    private TUCellConnectivityManagerCompat34() { }
}
