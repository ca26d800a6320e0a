// Stand-in for the host platform's CommonBaseDataFilterColumn, which the host hands in: a base-data filter column with its items (an interface only).
package kd.bos.filter;

import java.util.List;

import kd.bos.form.field.ComboItem;

public interface CommonBaseDataFilterColumn extends FilterColumn {

    List<ComboItem> getComboItems();
}
