/*
 * Declares one method that receives the FlipboardApplication to be injected.
 */
package app.di;

import flipboard.app.FlipboardApplication;

public interface ApplicationInjector {
    void inject(FlipboardApplication app);
}
