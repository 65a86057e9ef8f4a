package shared.support.launch

/** Hears how a launch went; the base hears nothing. */
open class LaunchCallback
