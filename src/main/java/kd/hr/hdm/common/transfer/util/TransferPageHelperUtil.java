package kd.hr.hdm.common.transfer.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Select lists of every field of the transfer bill and of the batch transfer bill, read from the
 * entities' properties each time they are asked for.
 */
public class TransferPageHelperUtil {

    private static final String TRANSFER_BILL = "hdm_transferbasebill";

    /**
     * The batch header entity of TransferBatchRepository.
     */
    private static final String TRANSFER_BATCH_BILL = "hdm_transferbatch";

    private static final TransferPageHelperUtil INSTANCE = new TransferPageHelperUtil();

    private TransferPageHelperUtil() {
    }

    public static TransferPageHelperUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The transfer bill's single fields (no entry rows), comma separated.
     */
    public String getSingleAllFieldsStr() {
        return String.join(",", singleFields(typeOf(TRANSFER_BILL), ""));
    }

    /**
     * The batch bill's single fields followed by its entry fields as "entry.field".
     */
    public String getBatchAllFieldsStr() {
        DynamicObjectType type = typeOf(TRANSFER_BATCH_BILL);
        List<String> fields = singleFields(type, "");
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                fields.addAll(singleFields(((EntryProp) property).getDynamicCollectionItemPropertyType(),
                        property.getName() + "."));
            }
        }
        return String.join(",", fields);
    }

    private static DynamicObjectType typeOf(String entity) {
        return new HRBaseServiceHelper(entity).generateEmptyDynamicObject().getDataEntityType();
    }

    private static List<String> singleFields(DynamicObjectType type, String prefix) {
        List<String> fields = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            if (!(property instanceof EntryProp)) {
                fields.add(prefix + property.getName());
            }
        }
        return fields;
    }
}
