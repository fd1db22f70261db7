/*
 * Holds product details and purchases keyed by string, filled by other code in the package;
 * getSkusOfType lists the sku of each purchase whose itemType equals the given type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Inventory {

    Map<String, SkuDetails> skuDetailsMap;
    Map<String, Purchase> purchaseMap;

    Inventory() {
        skuDetailsMap = new HashMap<>();
        purchaseMap = new HashMap<>();
    }

    /**
     * Returns a new list, empty when nothing matches, ordered as the HashMap iterates.
     */
    final List<String> getSkusOfType(String s) {
        List<String> list = new ArrayList<>();
        Iterator<Purchase> iterator = purchaseMap.values().iterator();
        while (iterator.hasNext()) {
            Purchase p = iterator.next();
            if (p.itemType.equals(s))
                list.add(p.sku);
        }
        return list;
    }
}
