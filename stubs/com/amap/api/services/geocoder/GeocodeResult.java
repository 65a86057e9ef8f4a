// Stand-in for AMap's search SDK: a geocode answer (the app asks for none).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
