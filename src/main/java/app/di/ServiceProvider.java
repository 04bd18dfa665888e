package app.di;

import flipboard.service.ServiceManager;

import il.b_2;

import vo.a_2;

public final class ServiceProvider implements a_2 {
    public static ServiceManager provide() {
        // Each call fetches the service manager from AppDependencies, uncached.
        return b_2.d(AppDependencies.INSTANCE.getServiceManager());
    }
}
