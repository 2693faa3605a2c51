// Stand-in for the payments SDK core (not served here): places a merchant view can take.
package `in`.dortarix.hypersdk.core

enum class MerchantViewType { HEADER, HEADER_ATTACHED, FOOTER, FOOTER_ATTACHED }
