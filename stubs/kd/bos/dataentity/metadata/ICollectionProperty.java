// Stand-in for the host platform's ICollectionProperty: a property whose value is a collection of rows.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
}
