package `in`.dortarix.hyperupi

import android.content.Context
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyperupi.commonLibrary.v18.CL18
import `in`.dortarix.hyperupi.commonLibrary.v21.CL21
import `in`.dortarix.hyperupi.commonLibraryUtils.CLInterface
import `in`.dortarix.hyperupi.commonLibraryUtils.FallbackCLInterface

/**
 * Picks the CL adapter for the NPCI common library the app ships: CL21 when the library has the
 * static isDeviceSupported(Context) of version 2.1, CL18 for an older library, and the fallback
 * when no library is there.
 */
class CLServicesFactory(private val bridgeComponents: BridgeComponents) {
    fun createInstance(): CLInterface {
        val clServices = try {
            Class.forName(CL_SERVICES_CLASS)
        } catch (e: ClassNotFoundException) {
            bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_interface", "CL_LIBRARY", "not found")
            return FallbackCLInterface(bridgeComponents)
        }
        val hasV21Api = try {
            clServices.getMethod("isDeviceSupported", Context::class.java)
            true
        } catch (e: NoSuchMethodException) {
            false
        }
        return if (hasV21Api) CL21(bridgeComponents) else CL18(bridgeComponents)
    }

    companion object {
        private const val CL_SERVICES_CLASS = "org.npci.upi.security.services.CLServices"
    }
}
