/*
 * Returns, through b_2.d, the getLogToServer function that takes a Throwable and a message string.
 */
package app.di;

import il.b_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import vo.a_2;

public final class ErrorHandlerProvider implements a_2 {
    public static Function2<Throwable, String, Unit> provide() {
        return b_2.d(AppDependencies.INSTANCE.getLogToServer());
    }
}
