// Stand-in for the host platform's QueryEntityType: the metadata of a query entity (one joining several tables).
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {

    public QueryEntityType(String name) {
        super(name);
    }
}
