/*
 * Returns, through b_2.d, the string supplier that AppDependencies.getAccountName creates for the
 * given context.
 */
package app.di;

import android.content.Context;

import il.b_2;

import kotlin.jvm.functions.Function0;

import vo.a_2;

public final class ContextStringProvider implements a_2 {
    public static Function0<String> provide(Context context) {
        return b_2.d(AppDependencies.INSTANCE.getAccountName(context));
    }
}
