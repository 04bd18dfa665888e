/*
 * Returns, through b_2.d, the String-consuming function that getLaunchActivityFunction builds for
 * the given context.
 */
package app.di;

import android.content.Context;

import il.b_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import vo.a_2;

public final class ContextPairProvider implements a_2 {
    public static Function1<String, Unit> provide(Context context) {
        return b_2.d(AppDependencies.INSTANCE.getLaunchActivityFunction(context));
    }
}
