package builders

/**
 * Builds an activity-retained component; the application component hands one out from
 * retainedComponentBuilder().
 */
interface ActivityRetainedBuilderComponent {
    fun build(): bl.b_2
}
