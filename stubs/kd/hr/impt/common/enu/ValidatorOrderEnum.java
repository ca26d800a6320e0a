// Stand-in for the host platform's import validator order: where a validation handler runs.
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    AFTER
}
