package com.mivorio.dev520144.app490533;

import android.app.Service;
import android.os.Binder;

/** The binder of the app's bound services (the player and the download cache): it hands the client the service itself. */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    /**
     * This hands over the object itself, so it works only for clients in the same process.
     */
    public Service getService() {
        return service;
    }
}
