/*
 * Returns, through b_2.d, the supplier of the muted-author string list from AppDependencies.
 */
package app.di;

import il.b_2;

import java.util.List;

import kotlin.jvm.functions.Function0;

import vo.a_2;

public final class StringListProvider implements a_2 {
    public static Function0<List<String>> provide() {
        return b_2.d(AppDependencies.INSTANCE.getMutedAuthors());
    }
}
