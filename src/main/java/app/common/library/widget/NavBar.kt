package app.common.library.widget

/** The close and refresh bar of the loading view: the web screens' toolbar view. */
typealias NavBar = app.core.library.widget.ToolbarView
