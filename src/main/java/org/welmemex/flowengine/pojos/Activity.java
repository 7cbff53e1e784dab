/*
 * Maps an Activity XML element to its required className attribute, which the getter returns
 * unchanged.
 */
package org.welmemex.flowengine.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Activity")
public class Activity {

    @Attribute(name = "className")
    private String className;

    public String getClassName() {
        return this.className;
    }
}
