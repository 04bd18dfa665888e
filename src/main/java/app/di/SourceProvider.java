/*
 * Returns the AppInfo held by AppDependencies, passed through b_2.d.
 */
package app.di;

import core.AppInfo;

import il.b_2;

import vo.a_2;

public final class SourceProvider implements a_2 {
    public static AppInfo provide() {
        return b_2.d(AppDependencies.INSTANCE.getAppInfo());
    }
}
