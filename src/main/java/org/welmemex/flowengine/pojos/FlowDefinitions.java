/*
 * Maps the root UnitFlowDefinitions XML element: a required id, an optional map of properties and
 * an inline list of Flow elements.
 */
package org.welmemex.flowengine.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.List;
import java.util.Map;

@Root(name = "UnitFlowDefinitions")
public class FlowDefinitions {

    @Attribute
    private String id;

    /**
     * Read from a Properties wrapper whose Property entries hold key and value attributes; when
     * the wrapper is absent, the map stays null.
     */
    @ElementMap(attribute = true, entry = "Property", inline = false, key = "key", name = "Properties", required = false, value = "value")
    private Map<String, String> properties;

    @ElementList(inline = true)
    private List<Flow> unitFlows;

    public String getId() {
        return this.id;
    }

    public Map<String, String> getProperties() {
        return this.properties;
    }

    public List<Flow> getUnitFlows() {
        return this.unitFlows;
    }
}
