// Stand-in for the host platform's export helper: writes the rows as a CSV file and returns its path.
package kd.hr.hbp.business.servicehelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HRExportDataHelper {

    public static String getExportExcelUrl(String name, List<Map<String, Object>> rows, List<HRExportHeadObject> heads) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add(heads.stream().map(HRExportHeadObject::getName).collect(Collectors.joining(",")));
        for (Map<String, Object> row : rows) {
            lines.add(heads.stream().map(h -> String.valueOf(row.getOrDefault(h.getKey(), ""))).collect(Collectors.joining(",")));
        }
        Path file = Files.createTempFile(name, ".csv");
        Files.write(file, lines, StandardCharsets.UTF_8);
        return file.toString();
    }
}
