// Stand-in for the host platform's MetadataDao: the application an entity belongs to, from its prefix ("hdm_x" -> "hdm").
package kd.bos.metadata.dao;

public class MetadataDao {

    public static String getAppNumberByEntityNumber(String entityNumber) {
        if (entityNumber == null) {
            return null;
        }
        int cut = entityNumber.indexOf('_');
        return cut < 0 ? entityNumber : entityNumber.substring(0, cut);
    }
}
