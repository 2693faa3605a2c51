package `in`.dortarix.payments

/** The places a merchant view can take, one for each of the SDK's MerchantViewType names. */
enum class DortarixPaymentsMerchantViewType { HEADER, HEADER_ATTACHED, FOOTER, FOOTER_ATTACHED }
