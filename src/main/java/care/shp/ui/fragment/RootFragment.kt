package care.shp.ui.fragment

/** Base of the screens that start a flow of their own (profile sync). */
open class RootFragment(layoutRes: Int) : BaseFragment(layoutRes)
