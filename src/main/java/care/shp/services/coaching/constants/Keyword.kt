/*
 * Recognises the placeholder keywords for image and video content, accepting each in plain or
 * HTML-escaped form.
 */
package care.shp.services.coaching.constants

object Keyword {
    const val IMAGE = "(사진)"
    const val VIDEO = "(동영상)"

    fun isImage(keyword:String?):Boolean{
        // The second form is the same text with both parentheses written as HTML numeric entities;
        // a null keyword matches neither.
        return (keyword.equals(IMAGE) || keyword.equals("&#40;사진&#41;"))
    }

    fun isVideo(keyword:String?):Boolean{
        return (keyword.equals(VIDEO) || keyword.equals("&#40;동영상&#41;"))
    }
}
