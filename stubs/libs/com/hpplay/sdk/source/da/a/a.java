// Stand-in for a data class of the Lebo cast SDK (com.hpplay.sdk.source.da.a.a), named only as the
// parameter type of com.hpplay.sdk.source.da.l.
package com.hpplay.sdk.source.da.a;

public class a {
}
