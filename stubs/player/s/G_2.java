// Stand-in for the (obfuscated) Media3 ParserException used by the app in throws clauses.
package s;

import java.io.IOException;

public final class G_2 extends IOException {
}
