/*
 * Returns the Branch SDK helper held by AppDependencies, passed through b_2.d.
 */
package app.di;

import il.b_2;

import vo.a_2;

public final class BranchProvider implements a_2 {
    public static com.flipboard.branch.BranchHelper provide() {
        return b_2.d(AppDependencies.INSTANCE.getBranchSdk());
    }
}
