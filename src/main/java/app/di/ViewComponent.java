/*
 * Memberless abstract class joining five interfaces, ApplicationInjector and InputStep among them,
 * into one type.
 */
package app.di;

import cl.a_2;

import dagger.hilt.android.internal.managers.b_2;

public abstract class ViewComponent implements a_2.a_3, b_2.b_3, hl.a_2, ApplicationInjector, InputStep {
}
