/*
 * Makes newLine write a carriage return before the platform separator, giving CRLF line endings in
 * multipart bodies.
 */
package care.shp.library.network

import java.io.IOException
import java.io.OutputStreamWriter

class BufferedWriter(outputStreamWriter: OutputStreamWriter) :
        java.io.BufferedWriter(outputStreamWriter) {

    @Throws(IOException::class)
    override fun newLine() {
        append('\r') // also insert carriage return
        super.newLine()
    }

    companion object {
    }
}
