/*
 * Checks JobPositionChangeSupport's reaction to the position field of a registration bill being
 * cleared: the position version ba_po_positionbo is emptied, the job value stays, and the job
 * field is enabled on the view. modelOf is an anonymous IDataModel over a single bill in which the
 * row-indexed getters and setters ignore the row. ViewCalls records each view call so the enable
 * call can be inspected.
 */
package kd.hr.hdm.business.helper.reg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.hr.hdm.business.testsupport.Store;
import kd.hr.hdm.business.testsupport.ViewCalls;

class JobPositionChangeSupportTest {

    /** A form model over one bill, as the host hands in. */
    private static IDataModel modelOf(DynamicObject bill) {
        // Row overloads act on the header fields, as the bill here has no entry rows in use;
        // getProperty returns null.
        return new IDataModel() {
            public void beginInit() {
            }

            public void endInit() {
            }

            public DynamicObject getDataEntity() {
                return bill;
            }

            public DynamicObject getDataEntity(boolean includeEntry) {
                return bill;
            }

            public DynamicObjectCollection getEntryEntity(String entryKey) {
                return bill.getDynamicObjectCollection(entryKey);
            }

            public Object getProperty(String key) {
                return null;
            }

            public Object getValue(String key) {
                return bill.get(key);
            }

            public Object getValue(String key, int row) {
                return bill.get(key);
            }

            public void setValue(String key, Object value) {
                bill.set(key, value);
            }

            public void setValue(String key, Object value, int row) {
                bill.set(key, value);
            }
        };
    }

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void clearingThePositionClearsItsVersionAndUnlocksTheJob() {
        // The bill starts with position version 55 and job 66.
        DynamicObject bill = Store.seed("{'hdm_regbasebill': [{'ba_po_positionbo': {'id': 55}, 'ba_po_job': {'id': 66}}]}").get(0);
        ViewCalls calls = new ViewCalls();
        JobPositionChangeSupport support = new JobPositionChangeSupport(modelOf(bill), calls.view);
        // Null old and new values present the change as a cleared position.
        ChangeData change = new ChangeData() {
            public Object getNewValue() {
                return null;
            }

            public Object getOldValue() {
                return null;
            }
        };

        // The event reports this single change on a property named ba_po_position.
        support.handleFieldChange(new PropertyChangedArgs() {
            public ChangeData[] getChangeSet() {
                return new ChangeData[]{change};
            }

            public IDataEntityProperty getProperty() {
                return new FieldProp("ba_po_position", 0);
            }
        });

        assertNull(bill.get("ba_po_positionbo"));
        // The job value 66 is kept; only its lock is lifted.
        assertEquals(66L, bill.getLong("ba_po_job.id"));
        // The first setEnable call passes true and an array holding only ba_po_job.
        Object[] enable = calls.first("setEnable").orElseThrow();
        assertTrue((Boolean) enable[0]);
        assertArrayEquals(new String[]{"ba_po_job"}, (String[]) enable[1]);
    }
}
