// Stand-in for Compose's obfuscated Android composition locals (AndroidCompositionLocals), which
// compiled composables read by short getter names.
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.lifecycle.LifecycleOwner

/** Compose's Android composition locals under their obfuscated getter names. */
object z_2 {
    /** The context of the composition ([LocalContext]). */
    fun g(): ProvidableCompositionLocal<Context> = LocalContext

    /** The lifecycle owner of the composition (lifecycle-runtime-compose's LocalLifecycleOwner). */
    fun i(): ProvidableCompositionLocal<LifecycleOwner> = androidx.lifecycle.compose.LocalLifecycleOwner
}
