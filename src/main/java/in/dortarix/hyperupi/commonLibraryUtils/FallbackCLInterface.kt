/*
 * Subclass whose inherited operations all report CLASS_NOT_FOUND through the default fallback, and
 * whose handleInit always throws NotImplementedError.
 */
package `in`.dortarix.hyperupi.commonLibraryUtils

import `in`.dortarix.hyper.core.BridgeComponents

class FallbackCLInterface(bridgeComponents: BridgeComponents) : CLInterface(bridgeComponents) {

    init {
        message = "CLASS_NOT_FOUND"
    }

    override fun handleInit(
        shouldAutoCall: Boolean,
        clTask: CLTask
    ) {
        throw NotImplementedError("No implementation for fallback instance")
    }
}
