/*
 * Severities of kept log lines, from least to most severe.
 */
package com.ixmeto.library.utils

enum class LogLevel { DEBUG, INFO, WARN, ERROR }
