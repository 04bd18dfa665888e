/*
 * Returns, through b_2.d, the context-bound function from getInviteIntentProvider that builds an
 * Intent from a string and BranchProperties.
 */
package app.di;

import android.content.Context;
import android.content.Intent;

import il.b_2;

import kotlin.jvm.functions.Function2;

import com.flipboard.branch.BranchProperties;

import vo.a_2;

public final class IntentProvider implements a_2 {
    public static Function2<String, BranchProperties, Intent> provide(Context context) {
        return b_2.d(AppDependencies.INSTANCE.getInviteIntentProvider(context));
    }
}
