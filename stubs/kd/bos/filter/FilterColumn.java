// Stand-in for the host platform's FilterColumn, which the host hands in: a list filter column and its default values (an interface only).
package kd.bos.filter;

import java.util.List;

public interface FilterColumn {

    List<Object> getDefaultValues();

    void setDefaultValue(String defaultValue);
}
