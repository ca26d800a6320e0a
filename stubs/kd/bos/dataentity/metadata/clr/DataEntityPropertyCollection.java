// Stand-in for the host platform's DataEntityPropertyCollection: an entity's properties, looked up by name.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    public boolean containsKey(String name) {
        return get(name) != null;
    }

    public IDataEntityProperty get(String name) {
        return stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public List<ICollectionProperty> getCollectionProperties(boolean includeSubEntry) {
        List<ICollectionProperty> result = new ArrayList<>();
        for (IDataEntityProperty p : this) {
            if (p instanceof ICollectionProperty) {
                result.add((ICollectionProperty) p);
            }
        }
        return result;
    }
}
