/*
 * Lets report graph views take untyped data through bind and redraw through update.
 */
package care.shp.services.dashboard.menu.customview.programreport

interface IProgramReportGraphView {
    fun bind(data: Any?)
    fun update()
}
