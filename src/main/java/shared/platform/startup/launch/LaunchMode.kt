package shared.platform.startup.launch

/** GRAPE: the app's modules come from the offline module platform. */
enum class LaunchMode { GRAPE }
