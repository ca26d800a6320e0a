// Stand-in for the host platform's form metadata: the entity of a form from its "bos_formmeta" row (number, entityid) in
// the store; a form with no row is its own entity.
package kd.bos.form;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        List<DynamicObject> rows = HRBaseServiceHelper.find("bos_formmeta", new QFilter("number", "=", formId));
        FormConfig config = new FormConfig();
        config.setEntityTypeId(rows.isEmpty() ? formId : rows.get(0).getString("entityid"));
        return config;
    }
}
