// Stand-in for the host platform's PropertyChangedArgs, which the host hands in: the changed property and its changes (an interface only).
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface PropertyChangedArgs {

    ChangeData[] getChangeSet();

    IDataEntityProperty getProperty();
}
