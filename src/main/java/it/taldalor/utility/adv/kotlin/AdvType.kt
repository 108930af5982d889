package it.taldalor.utility.adv.kotlin

/** Which kind of ad FactoryAdv builds. */
enum class AdvType {
    GOOGLE,
    STANDARD
}
