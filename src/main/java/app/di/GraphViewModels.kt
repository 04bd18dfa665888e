package app.di

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.internal.managers.a_2
import dagger.hilt.android.internal.managers.b_2

/**
 * The view-model factory of a screen, from the app's DI graph (application component, then an
 * activity-retained and an activity component): view models with constructor arguments are
 * built there; others fall back to [delegate]. Without the graph (no app component) it is
 * [delegate].
 */
fun ComponentActivity.graphViewModelFactory(delegate: ViewModelProvider.Factory): ViewModelProvider.Factory {
    val app = application as? hl.c_2 ?: return delegate
    val retained = (app.e0() as b_2.b_3).retainedComponentBuilder().build() as a_2.a_3
    val activityComponent = retained.activityBuilder().activity(this).build() as fl.a_2.a_3
    return activityComponent.viewModelFactories().factory(delegate)
}
