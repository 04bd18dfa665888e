/*
 * Memberless abstract class combining four interfaces into one type for a concrete subclass.
 */
package app.di;

import bl.b_2;

import dagger.hilt.android.internal.managers.a_2;

public abstract class ManagerComponent implements b_2, a_2.a_3, dagger.hilt.android.internal.managers.b_2.d_2, hl.a_2 {
}
