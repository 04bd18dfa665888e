/*
 * Returns, through b_2.d, the account-id string supplier from AppDependencies.
 */
package app.di;

import il.b_2;

import kotlin.jvm.functions.Function0;

import vo.a_2;

public final class StringProvider implements a_2 {
    public static Function0<String> provide() {
        return b_2.d(AppDependencies.INSTANCE.getAccountId());
    }
}
