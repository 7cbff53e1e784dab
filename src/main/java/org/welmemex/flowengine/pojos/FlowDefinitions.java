package org.welmemex.flowengine.pojos;

import g.a.a.a_2;
import g.a.a.f_2;
import g.a.a.h;
import g.a.a.o;

import java.util.List;
import java.util.Map;

@o(name = "UnitFlowDefinitions")
public class FlowDefinitions {

    @a_2
    private String id;

    /**
     * Properties are read as Property entries with key and value attributes inside a Properties
     * element; absent means the map may be null.
     */
    @h(attribute = true, entry = "Property", inline = false, key = "key", name = "Properties", required = false, value = "value")
    private Map<String, String> properties;

    /**
     * Flows sit directly under the root element, not wrapped in a list element.
     */
    @f_2(inline = true)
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
