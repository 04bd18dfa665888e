/*
 * Builds an ApiClient from the given SharedPreferences via AppDependencies.createApiClient and
 * returns it through b_2.d.
 */
package app.di;

import android.content.SharedPreferences;

import core.ApiClient;

import il.b_2;

import vo.a_2;

public final class PreferencesProvider implements a_2 {
    public static ApiClient provide(SharedPreferences preferences) {
        return b_2.d(AppDependencies.INSTANCE.createApiClient(preferences));
    }
}
