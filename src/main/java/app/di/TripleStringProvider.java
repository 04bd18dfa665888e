/*
 * Returns, through b_2.d, the three-string consumer from AppDependencies.getAnalyticsLogger.
 */
package app.di;

import il.b_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import vo.a_2;

public final class TripleStringProvider implements a_2 {
    public static Function3<String, String, String, Unit> provide() {
        return b_2.d(AppDependencies.INSTANCE.getAnalyticsLogger());
    }
}
