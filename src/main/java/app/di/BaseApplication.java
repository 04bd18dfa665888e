/*
 * Hands a component manager a factory that builds the DaggerComponents graph around this
 * application, then on onCreate casts the manager's component to ApplicationInjector and injects
 * the application before the platform's own onCreate runs.
 */
package app.di;

import android.app.Application;

import dagger.hilt.android.internal.managers.d_2;
import dagger.hilt.android.internal.managers.e_2;

import flipboard.app.FlipboardApplication;

import gl.a_2;

public abstract class BaseApplication extends Application implements hl.c_2 {
    private boolean injected = false;

    private final d_2 componentManager = new d_2(new e_2() {
        @Override
        public Object get() {
            return DaggerComponents.builder()
                    .applicationModule(new a_2(BaseApplication.this))
                    .build();
        }
    });

    // Injects the application only once, on first creation
    protected void injectIfNeeded() {
        if (!injected) {
            // The flag is set before inject runs, so a later call does nothing even if this
            // injection throws.
            injected = true;
            // Throws ClassCastException if the component from e0() does not implement
            // ApplicationInjector.
            ApplicationInjector injector = (ApplicationInjector) e0();
            injector.inject((FlipboardApplication) hl.e_2.a(this));
        }
    }

    @Override
    public void onCreate() {
        injectIfNeeded();
        super.onCreate();
    }

    public final d_2 getComponentManager() {
        return componentManager;
    }

    @Override
    public final Object e0() {
        return getComponentManager().e0();
    }
}
