package care.shp.host;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * The charset names Android knows and the JVM under Robolectric does not: Android's charsets (ICU) match a name
 * ignoring case, '-' and '_', so the program's "KSC-5601" (the band's text encoding) is KS C 5601, which the JVM
 * serves as EUC-KR. Installed by src/test/resources/META-INF/services/java.nio.charset.spi.CharsetProvider.
 */
public class AndroidCharsets extends CharsetProvider {
    @Override
    public Charset charsetForName(String name) {
        return name.replaceAll("[-_]", "").equalsIgnoreCase("KSC5601") ? Charset.forName("EUC-KR") : null;
    }

    @Override
    public Iterator<Charset> charsets() {
        return Collections.emptyIterator();
    }
}
