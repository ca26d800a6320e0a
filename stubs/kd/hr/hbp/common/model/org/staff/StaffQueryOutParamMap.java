// Stand-in for the host platform's StaffQueryOutParamMap: the staffing answers keyed by the caller's row key.
package kd.hr.hbp.common.model.org.staff;

import java.util.HashMap;

public class StaffQueryOutParamMap extends HashMap<String, StaffQueryOutParam> {
}
