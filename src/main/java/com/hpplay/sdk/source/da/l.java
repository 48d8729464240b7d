/*
 * Declares a callback that receives a name, a value and an a object.
 */
package com.hpplay.sdk.source.da;

import com.hpplay.sdk.source.da.a.a;

public interface l {

    int BSKVINSX_JNAFRTQKU_RDYONQ_AMFOTKTBJ = 350054906;

    void a(String name, String value, a data);
}
