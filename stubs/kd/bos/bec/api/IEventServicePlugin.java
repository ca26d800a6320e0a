// Stand-in for the host platform's event subscriber interface: the event bus calls handleEvent.
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {
    Object handleEvent(KDBizEvent event);
}
