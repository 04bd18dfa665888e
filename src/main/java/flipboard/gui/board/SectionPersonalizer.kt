package flipboard.gui.board

import android.app.Activity
import flipboard.gui.ToastHelper
import flipboard.io.SectionRefresher
import flipboard.service.FlipboardManager
import flipboard.service.Section
import res.StringResources
import rx.DefaultSubscriber

/** Applies the answer of a personalize sheet: puts a section on the home screen, or takes it off. */
object SectionPersonalizer {
    /** With [addToHome], adds [section] to the home screen (and says so); otherwise removes it. */
    fun personalize(activity: Activity, section: Section, from: String, addToHome: Boolean) {
        if (!addToHome) {
            FlipboardManager.instance.user.favorites.removeAll { it.remoteId == section.remoteId }
            FlipboardManager.instance.user.saveSections()
            return
        }
        SectionRefresher.addSectionToHome(section, from)
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : DefaultSubscriber<Boolean>() {
                override fun onNext(value: Boolean) {
                    if (value) ToastHelper.showToast(activity, activity.getString(StringResources.added_to_home, section.title))
                }
            })
    }

    /** The same as [personalize], for callers that hand on a sheet's result. */
    fun onPersonalizeResult(activity: Activity, section: Section, from: String, addToHome: Boolean) =
        personalize(activity, section, from, addToHome)
}

/** The personalize sheet's result handler, under the name some screens use. */
typealias PersonalizeResultHandler = SectionPersonalizer
