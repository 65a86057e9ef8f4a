/*
 * One list row: title text, subtitle text and map coordinates.
 */
package com.braranor.web_container.page.map

import com.amap.api.maps.model.LatLng

data class MyPoiItem(val address: String, val subTitle: String, val curLatLng: LatLng)
