/*
 * Pairs a display string with the callback its list row runs when clicked.
 */
package com.braranor.web_container.view.map

class DataWithActionBean(val data: String, val action: () -> Unit)
