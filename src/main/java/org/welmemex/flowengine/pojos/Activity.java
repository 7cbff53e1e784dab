package org.welmemex.flowengine.pojos;

import g.a.a.a_2;
import g.a.a.o;

/**
 * Plain holder for the class name an activity stage points to; the field is filled only from the
 * element, with no setter.
 */
@o(name = "Activity")
public class Activity {

    @a_2(name = "className")
    private String className;

    public String getClassName() {
        return this.className;
    }
}
