/*
 * Loads services.json into two lookup maps, one keyed by service id and one by content domain URL,
 * skipping the googleplus and facebook entries and marking the rest as coming from the server.
 * Initializing the object loads the file and subscribes to its changes, so each change reloads
 * both maps. A file that can't be read or parsed leaves the previous maps in place, and until a
 * load succeeds the getters return empty maps.
 */
package flipboard.service

import flipboard.model.ConfigService
import flipboard.model.ConfigServices
import json.JsonUtil

/**
 * Holds the available server-side services.
 */
object ServiceRegistry {
    private var loadedServicesById: Map<String, ConfigService>? = null
    private var loadedServicesByDomain: Map<String, ConfigService>? = null

    init {
        val f = FlipboardManager.instance.watchFile("services.json")
        loadServices(f)
        f.changes().E { onServicesFileChanged(it) }.r0()
    }

    // Google Plus and Facebook services are skipped.
    private fun loadServices(watchedFile: WatchedFile) {
        val data = watchedFile.readBytes() ?: return
        JsonUtil.parseBytes(data, ConfigServices::class.java)?.also {
            val services = LinkedHashMap<String, ConfigService>()
            val servicesByDomain = LinkedHashMap<String, ConfigService>()
            for (service in it.services) {
                if (service.id != "googleplus" && service.id != "facebook") {
                    service.fromServer = true
                    services[service.id] = service
                    service.contentDomainURLs?.forEach {
                        // When several services list the same domain, the last one in the file
                        // wins.
                        servicesByDomain[it] = service
                    }
                }
            }
            // Fresh maps replace the old ones, so removed services disappear.
            this.loadedServicesById = services
            this.loadedServicesByDomain = servicesByDomain
        }
    }

    private fun onServicesFileChanged(it: WatchedFile) {
        loadServices(it)
    }

    @JvmStatic
    val servicesByDomain: Map<String, ConfigService>
        get() = loadedServicesByDomain ?: mapOf()

    @JvmStatic
    val servicesById: Map<String, ConfigService>
        get() = loadedServicesById ?: mapOf()
}
