package com.dalsatro.threegmonkey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What Android does with the services the app starts: each intent goes to the service the
 * manifest's filters choose, one instance a service while it runs, destroyed when it stops itself.
 */
public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    /** Delivers every pending start to its service, those the services start included. */
    public List<String> runStartedServices() throws Exception {
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                continue; // another app's service (the absent unlock key)
            }
            actions.add(intent.getAction());
            String name = info.serviceInfo.name;
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                running.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                running.remove(name);
            }
        }
        return actions;
    }

    /** The device's mobile data switch, which ConnectivityManager's hidden getter reads. */
    public void setMobileData(boolean on) {
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
        shadowOf(phone).setDataEnabled(on);
    }

    public boolean isRunning(Class<? extends Service> service) {
        return running.containsKey(service.getName());
    }

    public Service service(Class<? extends Service> service) {
        return running.get(service.getName()).get();
    }
}
