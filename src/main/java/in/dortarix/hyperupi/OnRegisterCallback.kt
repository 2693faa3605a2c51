package `in`.dortarix.hyperupi

/** Hands the caller the ResetCallback for something just registered. */
interface OnRegisterCallback {
    fun onRegistered(resetCallback: ResetCallback)
}
