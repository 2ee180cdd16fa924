/*
 * Resource bundle whose getContents returns three key-value pairs, full, jdk and release, each a
 * version string.
 */
package com.sun.tools.javac.resources;

import java.util.ListResourceBundle;

public final
class version extends ListResourceBundle {
    protected final Object[][] getContents() {
        return new Object[][] {
            { "full",    "1.7.0_60-ea-b15" },
            { "jdk",     "1.7.0_60"        },
            { "release", "1.7.0_60-ea"     }
        };
    }
}
