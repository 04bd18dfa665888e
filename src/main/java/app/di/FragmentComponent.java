/*
 * Memberless abstract class joining three interfaces into one type for a concrete subclass.
 */
package app.di;

import bl.d_2;

import hl.a_2;

public abstract class FragmentComponent implements d_2, fl.c_2.b_2, a_2 {
}
