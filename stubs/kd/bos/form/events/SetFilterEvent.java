// Stand-in for the host platform's SetFilterEvent, which the host hands in: a list's filters, to which plug-ins add (an interface only).
package kd.bos.form.events;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface SetFilterEvent {

    List<QFilter> getQFilters();
}
