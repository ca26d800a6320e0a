/*
 * Checks four helpers in domain.utils: FieldUtil's fill and cover rules, VirtualOrgValidateUtil's
 * org-to-flag map, RetryUtil.checkSelectRows with nothing selected, and PageLayoutConvertUtil's
 * form switch. The tests seed Store rows or register service handlers; setUp resets Store before
 * each test.
 */
package kd.hr.hdm.business.domain.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.testsupport.Store;

class DomainUtilsTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void fieldUtilFillsOnlyEmptyFieldsAndCoversOnlyWithAValue() {
        // The bill is built from the type of hdm_regbasebill, not seeded, so only the fields set
        // here have values.
        DynamicObject bill = new DynamicObject(HRBaseServiceHelper.typeOf("hdm_regbasebill"));
        bill.set("billno", "B1");
        // billno already holds B1, so the default X is not applied; description is empty, so it
        // receives D.
        FieldUtil.setDefaultValue(bill, "billno", "X");
        FieldUtil.setDefaultValue(bill, "description", "D");
        // A cover with a value replaces B1 with B2, while the empty cover value leaves D in place.
        FieldUtil.coverFieldValue(bill, "billno", "B2");
        FieldUtil.coverFieldValue(bill, "description", "");
        assertEquals("B2", bill.getString("billno"));
        assertEquals("D", bill.getString("description"));
    }

    @Test
    void virtualOrgValidateMapsEachOrgToItsFlag() {
        // Org 1 is virtual and org 2 is not; org 3 is left out of the service's answer.
        Map<Long, DynamicObject> orgs = Store.seed("{'haos_adminorgdetail': ["
                + "{'id': 1, 'isvirtualorg': true}, {'id': 2, 'isvirtualorg': false}]}").stream()
                .collect(Collectors.toMap(o -> o.getLong("id"), Function.identity()));
        HRMServiceHelper.register("haos/IHAOSBatchAdminOrgInfoQueryService/queryAdminOrgDetailInfoByBoidToMap", args -> orgs);

        // Org 3, absent from the answer, is mapped to false rather than dropped.
        assertEquals(Map.of(1L, true, 2L, false, 3L, false), VirtualOrgValidateUtil.validate(List.of(1L, 2L, 3L)));
    }

    @Test
    void retryCheckShowsATipWhenNoRowIsSelected() {
        List<String> tips = new ArrayList<>();
        // A new grid has no selected rows, which is the case checkSelectRows must refuse.
        EntryGrid grid = new EntryGrid("entryentity");
        // The view returns the grid for every getControl call and records each tip text shown.
        IFormView view = (IFormView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IFormView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getControl")) {
                        return grid;
                    }
                    if (method.getName().equals("showTipNotification")) {
                        tips.add((String) args[0]);
                    }
                    return null;
                });

        assertFalse(RetryUtil.checkSelectRows(view));
        // Exactly one tip is shown for the missing selection.
        assertEquals(Arrays.asList("请选择要执行的数据。"), tips);
    }

    @Test
    void pageLayoutConvertSwitchesToTheConfiguredPageOfTheSameEntity() {
        // Both form metas belong to entity hdm_regbasebill, so the configured page is a layout of
        // the same entity.
        Store.seed("{'bos_formmeta': [{'id': 1, 'number': 'hdm_regbill', 'entityid': 'hdm_regbasebill'},"
                + "{'id': 2, 'number': 'hdm_regbill_new', 'entityid': 'hdm_regbasebill'}]}");
        // The version service names hdm_regbill_new as the target page.
        HRMServiceHelper.register("hpfs/IFunctionVersionApplicationService/getTargetPage", args -> "hdm_regbill_new");
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("hdm_regbill");

        // convert rewrites the parameter's form id in place, reading the given config entity and
        // the reg key.
        PageLayoutConvertUtil.convert(parameter, "hdm_versionconfig", "reg");

        assertEquals("hdm_regbill_new", parameter.getFormId());
    }
}
