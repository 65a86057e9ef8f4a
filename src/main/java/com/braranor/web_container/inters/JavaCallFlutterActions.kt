/*
 * Adds no members; JavaCallFlutterDelegate gets needLogin and getUserInfo through it.
 */
package com.braranor.web_container.inters

interface JavaCallFlutterActions : JsCallFlutterActions
