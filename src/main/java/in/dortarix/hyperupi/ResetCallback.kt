package `in`.dortarix.hyperupi

/** Undoes what an earlier call registered, such as a result receiver. */
interface ResetCallback {
    fun reset()
}
