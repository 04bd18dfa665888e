/*
 * Returns, through b_2.d, the ServiceRegistry that AppDependencies.getServiceManager supplies.
 */
package app.di;

import flipboard.service.ServiceRegistry;

import il.b_2;

import vo.a_2;

public final class ServiceProvider implements a_2 {
    public static ServiceRegistry provide() {
        return b_2.d(AppDependencies.INSTANCE.getServiceManager());
    }
}
