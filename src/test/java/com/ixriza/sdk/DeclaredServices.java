/*
 * Reads the services that the package manager lists for the app. For each one it registers a
 * binder, which Robolectric then returns when that exact intent is bound. Call bind before the app
 * binds any of these services.
 */
package com.ixriza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Robolectric starts no service that the app binds: this plays Android's part for the services
 * the manifest declares, creating each and handing its binder to a bindService of it. As in one
 * process, a service is created once (Robolectric makes a new app for each test of a class).
 */
public final class DeclaredServices {
    /**
     * The map is static and keyed by class name, so it outlives each test's app, and a service
     * created for an earlier app is handed to the new one.
     */
    private static final Map<String, Service> CREATED = new HashMap<>();

    private DeclaredServices() {
    }

    @SuppressWarnings("unchecked")
    public static void bind(Application app) throws Exception {
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        // A package that declares no services has null here, so an empty array keeps the loop from
        // failing.
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
            Intent intent = new Intent(app, type);
            // computeIfAbsent builds the service and runs onCreate only the first time a name is
            // seen; after that the same instance is reused, but onBind is still called on every
            // bind.
            Service service = CREATED.computeIfAbsent(info.name,
                    name -> Robolectric.buildService(type, intent).create().get());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, type), service.onBind(intent));
        }
    }
}
