/*
 * Adds no members; implementers get exactly loginNotify and signOutNotify from
 * FlutterCallJsActions.
 */
package com.braranor.web_container.inters

interface FlutterCallJavaActions : FlutterCallJsActions
