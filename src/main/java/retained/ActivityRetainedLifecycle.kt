package retained

/**
 * The lifecycle of an activity-retained component, which outlives configuration changes of its
 * activity. Nothing in the project registers with it yet, so it declares no members.
 */
interface ActivityRetainedLifecycle
