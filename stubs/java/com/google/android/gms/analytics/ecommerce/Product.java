// Stand-in for Google Analytics' e-commerce product.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> fields = new HashMap<>();

    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("nm", name);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("pr", String.valueOf(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        fields.put("qt", String.valueOf(quantity));
        return this;
    }

    public Map<String, String> toFields(String prefix) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            result.put(prefix + field.getKey(), field.getValue());
        }
        return result;
    }
}
