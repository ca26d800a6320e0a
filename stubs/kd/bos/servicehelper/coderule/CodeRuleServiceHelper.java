// Stand-in for the host platform's code rules: bill numbers from a sequence per entity.
package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, AtomicLong> SEQUENCES = new ConcurrentHashMap<>();

    public static String getNumber(String entity, DynamicObject data, String orgId) {
        // The data row, orgId and any configured code rule are ignored: entity "abc" gives
        // ABC-000001, then ABC-000002.
        return entity.toUpperCase() + "-" + String.format("%06d", SEQUENCES.computeIfAbsent(entity, e -> new AtomicLong()).incrementAndGet());
    }

    public static List<String> getNumbers(String entity, List<DynamicObject> data) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject row : data) {
            numbers.add(getNumber(entity, row, null));
        }
        return numbers;
    }
}
