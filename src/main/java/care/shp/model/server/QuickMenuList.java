/*
 * Holds one quick menu entry from the server: a name, an int orderNo, key, value and type strings,
 * and a nested QuickData record.
 */
package care.shp.model.server;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class QuickMenuList implements Serializable {
    @Expose
    public String name;
    @Expose
    public int orderNo;
    @Expose
    public String key;
    @Expose
    public String value;
    @Expose
    public String type;
    @Expose
    public QuickData data;


    /**
     * Inner, non-static and Serializable, so serializing a QuickData also writes its enclosing
     * QuickMenuList, which is Serializable too.
     */
    public class QuickData implements Serializable{
        @Expose
        public String exrcsClsFn;
        @Expose
        public double exrcsMetVal;
        @Expose
        public String ioType;
        @Expose
        public String name;
    }
}
