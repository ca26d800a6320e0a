// Stand-in for the host platform's BeforeShowTipsEvent, which the host hands in: the control about to show a tip and the tip form's parameter (an interface only).
package kd.bos.form.control.events;

import kd.bos.form.FormShowParameter;

public interface BeforeShowTipsEvent {

    Object getSource();

    FormShowParameter getFormshowParameter();

    void setFormshowParameter(FormShowParameter formShowParameter);
}
