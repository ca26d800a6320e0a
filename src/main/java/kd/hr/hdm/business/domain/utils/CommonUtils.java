/*
 * Clears the business-changed flags of named fields on a form model's data entity, so values
 * written by code are not counted as changes to the data. setPropertyNotDataChanged looks each
 * name up on the header first and otherwise passes every row of every entry collection to
 * removePropertyChanged. That method repeats the lookup on the row and, when the name is still
 * missing, descends into the row's own entries recursively. Once the field is found, how its flag
 * is cleared depends on its kind: basedata fields clear their "_id" companion, multi-basedata and
 * entry fields also reset their items, and any other field is cleared by its ordinal.
 */
package kd.hr.hdm.business.domain.utils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * Hdm 通用工具类
 *
 */
public class CommonUtils {

    /**
     * 字段变化不更新数据状态
     **/
    public static void setPropertyNotDataChanged(IDataModel model, String... propertyNames) {

        DynamicObject dataEntity = model.getDataEntity(true);

        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();

        // Each name is handled on its own; the early returns inside the lambda only skip the
        // current name, not the remaining ones.
        Arrays.stream(propertyNames)
            .forEach(propertyName -> {
                IDataEntityProperty property = properties.get(propertyName);
                if (property != null) {
                    // When the name is found on the header, entry rows are never searched for it,
                    // even if a row type has a field of the same name.
                    removePropertyChanged(dataEntity, propertyName);
                } else {
                    // 表头不存在该字段时，到分录行中处理
                    List<ICollectionProperty> propertyList = dataEntity.getDataEntityType().getProperties().getCollectionProperties(false);
                    if (CollectionUtils.isEmpty(propertyList)) {
                        return;
                    }
                    // Only entry collections are searched; other collection properties are
                    // filtered out.
                    List<ICollectionProperty> entryPropertyList = propertyList.stream().filter(collectionProperty -> collectionProperty instanceof EntryProp)
                            .collect(Collectors.toList());
                    entryPropertyList.forEach(entryProperty -> {
                        DynamicObjectCollection collection = (DynamicObjectCollection) entryProperty.getValueFast(dataEntity);
                        if (CollectionUtils.isEmpty(collection)) {
                            return;
                        }
                        collection.forEach(rowDataEntity -> removePropertyChanged(rowDataEntity, propertyName));
                    });
                }
            });
    }

    /**
     * 标记单个值
     *
     **/
    private static void removePropertyChanged(DynamicObject dataEntity, String propertyName) {
        // The name is looked up on the given entity's own type, which for a row is the entry's row
        // type rather than the header type.
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        IDataEntityProperty property = (IDataEntityProperty) properties.get(propertyName);
        // When the name is not on this entity, every entry property is walked and each row
        // retried, so a field on a sub-entry is reached at any depth. If no row has it, the call
        // ends without change.
        if (HRObjectUtils.isEmpty(property)) {
            List<IDataEntityProperty> subEntryProperties = properties.stream()
                    .filter(subProperty -> subProperty instanceof EntryProp).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(subEntryProperties)) {
                return;
            }
            subEntryProperties.forEach(entryProperty -> {
                DynamicObjectCollection collection = (DynamicObjectCollection) entryProperty.getValueFast(dataEntity);
                if (CollectionUtils.isEmpty(collection)) {
                    return;
                }
                collection.forEach(rowDataEntity -> removePropertyChanged(rowDataEntity, propertyName));
            });
            return;
        }
        if (property instanceof BasedataProp){
            // The flag of a basedata field is cleared through its companion id property, e.g. a
            // field "org" is cleared through "org_id".
            property = (IDataEntityProperty)properties.get(propertyName + "_id");
            dataEntity.getDataEntityState().setBizChanged(property.getOrdinal(), false);
        } else if (property instanceof MulBasedataProp || property instanceof EntryProp){
            if (property instanceof MulBasedataProp){
                dataEntity.getDataEntityState().setBizChanged(property.getOrdinal(), false);
            }
            if (property instanceof EntryProp){
                // The parent's removed-items marker is reset so that deleted rows of this entry
                // are not reported as a change either.
                dataEntity.getDataEntityState().setRemovedItems(false);
            }
            DynamicObjectCollection entryEntities = (DynamicObjectCollection)property.getValueFast(dataEntity);
            // Every item of the collection has its own changed and removed-items flags reset, and
            // each multi-basedata field inside it is cleared recursively by name.
            entryEntities.forEach(
                    entry -> {
                        entry.getDataEntityState().setBizChanged(false);
                        entry.getDataEntityState().setRemovedItems(false);
                        DataEntityPropertyCollection entityProperties = entry.getDataEntityType().getProperties();
                        entityProperties.forEach(
                                entProp -> {
                                    if (entProp instanceof MulBasedataProp){
                                        removePropertyChanged(entry, ((IDataEntityProperty) entProp).getName());
                                    }
                                }
                        );
                    }
            );
        } else {
            // Plain fields are cleared by the ordinal of the property on this entity.
            dataEntity.getDataEntityState().setBizChanged(property.getOrdinal(), false);
        }
    }
}
