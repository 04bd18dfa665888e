package flipboard.model

/**
 * The local topics the API server found near a location; [defaultLocations] is set when none was
 * near and [results] are general ones instead.
 */
class NearbyLocationsResponse(val results: List<TopicInfo> = emptyList(), val defaultLocations: Boolean = false)
