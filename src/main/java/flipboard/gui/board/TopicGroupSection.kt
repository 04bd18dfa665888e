/*
 * Holds one group's topic and magazine lists with their titles and mutable expanded flags; every
 * field except the topic title has a default.
 */
package flipboard.gui.board

import flipboard.model.TopicInfo

class TopicGroupSection(val topicGroupTitle: String?, val magazineGroupTitle: String? = null,
                        var expandedTopics: Boolean = false,
                        var expandedMagazines: Boolean = false,
                        val topics: List<TopicInfo> = mutableListOf(),
                        val magazines: List<TopicInfo> = mutableListOf())
