/*
 * Returns, through b_2.d, a context-bound function from a string and an integer to a Drawable,
 * built by getAvatarProvider.
 */
package app.di;

import android.content.Context;
import android.graphics.drawable.Drawable;

import il.b_2;

import kotlin.jvm.functions.Function2;

import vo.a_2;

public final class DrawableProvider implements a_2 {
    public static Function2<String, Integer, Drawable> provide(Context context) {
        return b_2.d(AppDependencies.INSTANCE.getAvatarProvider(context));
    }
}
